/*
 * Forwards each Post unchanged to the wrapped share callback.
 */
package travel.lemi.adapters

import travel.lemi.models.Post

class PostShareHandler(private val onShare: (Post) -> Unit) : Function1<Post, Unit> {
    override fun invoke(post: Post) {
        onShare(post)
    }
}
