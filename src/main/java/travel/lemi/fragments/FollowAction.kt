/*
 * When invoked, forwards to the profile fragment's follow-button tap handling.
 */
package travel.lemi.fragments

class FollowAction(private val profileFragment: ProfileFragment): () -> Unit {
  override fun invoke() {
    profileFragment.onTapFollowButton()
  }
}
