/*
 * Handles a comment tap on another post: it opens comments through onCommentCard, then stores the
 * item's index in RELOAD_PEOPLE_SAYING.
 */
package travel.lemi.fragments

import travel.lemi.models.Post
import travel.lemi.util.RELOAD_PEOPLE_SAYING

private class PostFragmentGetOtherPostsComment(private val fragment: PostFragment) : (Post, Int) -> Unit {
    override fun invoke(it: Post, i: Int) {
        fragment.onCommentCard(it)
        RELOAD_PEOPLE_SAYING = i
    }
}
