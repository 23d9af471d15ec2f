/*
 * Forwards a tap on the follow control to the fragment's onTapFollowButton handler.
 */
package travel.lemi.fragments

private class PostFragmentGetCollectionPostFollow(private val fragment: PostFragment) : () -> Unit {
    override fun invoke() {
        fragment.onTapFollowButton()
    }
}
