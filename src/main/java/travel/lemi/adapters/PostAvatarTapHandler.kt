/*
 * Forwards each tapped Post unchanged to the wrapped avatar callback.
 */
package travel.lemi.adapters

import travel.lemi.models.Post

class PostAvatarTapHandler(private val onTabAvatar: (Post) -> Unit) : Function1<Post, Unit> {
    override fun invoke(post: Post) {
        onTabAvatar(post)
    }
}
