/*
 * When invoked, asks the profile fragment to delete the captured post's card.
 */
package travel.lemi.fragments

import travel.lemi.models.Post

class DeleteCardAction(private val profileFragment: ProfileFragment, private val post: Post) : () -> Unit {
  override fun invoke() {
    profileFragment.deleteCard(post)
  }
}
