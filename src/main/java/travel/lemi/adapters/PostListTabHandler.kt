/*
 * Forwards each Post unchanged to the wrapped list-tap callback.
 */
package travel.lemi.adapters

import travel.lemi.models.Post

class PostListTabHandler(private val onTabList: (Post) -> Unit) : Function1<Post, Unit> {
    override fun invoke(post: Post) {
        onTabList(post)
    }

}
