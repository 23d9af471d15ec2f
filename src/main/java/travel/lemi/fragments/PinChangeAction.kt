/*
 * Forwards a list's pin toggle to the profile fragment's API call, encoding pinned as 1 and
 * unpinned as 0.
 */
package travel.lemi.fragments

class PinChangeAction(private val profileFragment: ProfileFragment) : (String, Boolean) -> Unit {
  override fun invoke(listId: String, pinned: Boolean) {
    profileFragment.callPinChangeApi(listId,if (pinned) 1 else 0)
  }
}
