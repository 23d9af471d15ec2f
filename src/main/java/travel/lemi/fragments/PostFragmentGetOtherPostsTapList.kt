/*
 * Opens a post's related collection by passing it, with the post, to onTapList.
 */
package travel.lemi.fragments

import travel.lemi.models.Post

private class PostFragmentGetOtherPostsTapList(private val fragment: PostFragment) : (Post) -> Unit {
    override fun invoke(it: Post) {
        fragment.onTapList(it.relatedCollection, it)
    }
}
