/*
 * When invoked, asks the profile fragment to start its take-picture intent.
 */
package travel.lemi.fragments

class TakePictureAction(private val profileFragment: ProfileFragment): () -> Unit {
  override fun invoke() {
    profileFragment.dispatchTakePictureIntent()
  }
}
