/*
 * Calls the like callback with the Post, then records its position in shared RELOAD_PEOPLE_SAYING;
 * the callback never receives the position.
 */
package travel.lemi.adapters

import travel.lemi.models.Post
import travel.lemi.util.RELOAD_PEOPLE_SAYING

class PostLikeHandler(private val onPostLike: (Post) -> Unit) : Function2<Post, Int, Unit> {
    override fun invoke(it: Post, position: Int) {
        onPostLike(it)
        RELOAD_PEOPLE_SAYING = position
    }

}
