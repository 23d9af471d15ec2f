/*
 * Forwards a share tap on another post to the fragment's shareList method.
 */
package travel.lemi.fragments

import travel.lemi.models.Post

private class PostFragmentGetOtherPostsShare(private val fragment: PostFragment) : (Post) -> Unit {
    override fun invoke(it: Post) {
        fragment.shareList(it)
    }
}
