/*
 * Sets the fragment's picking state to multiple before opening the gallery, so the state is
 * already in place when the gallery opens.
 */
package travel.lemi.fragments

internal class PickMultipleImagesAction(private val fragment: CreatePostDetailsFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.imagePickingState = PickImage.MULTIPLE
        fragment.dispatchGalleryIntent()
    }
}
