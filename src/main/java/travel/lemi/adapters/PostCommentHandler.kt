/*
 * Calls the comment callback with the Post, then records its position in shared
 * RELOAD_PEOPLE_SAYING; the callback never receives the position.
 */
package travel.lemi.adapters

import travel.lemi.models.Post
import travel.lemi.util.RELOAD_PEOPLE_SAYING

class PostCommentHandler(private val onComment: (Post) -> Unit) : Function2<Post, Int, Unit> {
    override fun invoke(it: Post, position: Int) {
        onComment(it)
        RELOAD_PEOPLE_SAYING = position
    }

}
