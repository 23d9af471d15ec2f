/*
 * Opens the poster's profile via gotoUsername, passing null when the post has no user.
 */
package travel.lemi.fragments

import travel.lemi.models.Post

private class PostFragmentGetOtherPostsUsername(private val fragment: PostFragment) : (Post) -> Unit {
    override fun invoke(it: Post) {
        fragment.gotoUsername(it.user?.username)
    }
}
