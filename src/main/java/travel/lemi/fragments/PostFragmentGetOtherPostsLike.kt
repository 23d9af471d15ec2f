/*
 * Handles a like tap on another post by passing its card, current liked state and index to
 * onLikeCard, then storing the index in RELOAD_PEOPLE_SAYING.
 */
package travel.lemi.fragments

import travel.lemi.models.Post
import travel.lemi.util.RELOAD_PEOPLE_SAYING

private class PostFragmentGetOtherPostsLike(private val fragment: PostFragment) : (Post, Int) -> Unit {
    override fun invoke(it: Post, i: Int) {
        fragment.onLikeCard(it, it.relatedCard, it.liked, i, true)
        RELOAD_PEOPLE_SAYING = i
    }
}
