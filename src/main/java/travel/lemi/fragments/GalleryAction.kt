/*
 * When invoked, asks the profile fragment to start its gallery intent.
 */
package travel.lemi.fragments

class GalleryAction(private val profileFragment: ProfileFragment): () -> Unit {
  override fun invoke() {
    profileFragment.dispatchGalleryIntent()
  }
}
