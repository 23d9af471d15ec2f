/*
 * Passes a follow-button tap to the fragment's onTapFollowButton, with no arguments.
 */
package travel.lemi.fragments

private class FollowButtonAction(private val fragment: PostFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.onTapFollowButton()
    }
}
