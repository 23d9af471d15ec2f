/*
 * Handles a tap on another post: it stores its index in both RELOAD_PEOPLE_SAYING and
 * POST_TO_SELF, then calls onTapPost with false.
 */
package travel.lemi.fragments

import travel.lemi.models.Post
import travel.lemi.util.POST_TO_SELF
import travel.lemi.util.RELOAD_PEOPLE_SAYING

private class PostFragmentGetOtherPostsTapPost(private val fragment: PostFragment) : (Post, Int) -> Unit {
    override fun invoke(it: Post, i: Int) {
        RELOAD_PEOPLE_SAYING = i
        POST_TO_SELF = i
        fragment.onTapPost(it, false)
    }
}
