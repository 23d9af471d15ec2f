/*
 * Calls the post-tap callback with the Post, then stores its position in shared
 * RELOAD_PEOPLE_SAYING.
 */
package travel.lemi.adapters

import travel.lemi.models.Post
import travel.lemi.util.RELOAD_PEOPLE_SAYING

class PostTabHandler(private val onTabPost: (Post) -> Unit) : Function2<Post, Int, Unit> {
    override fun invoke(it: Post, position: Int) {
        onTabPost(it)
        RELOAD_PEOPLE_SAYING = position
    }

}
