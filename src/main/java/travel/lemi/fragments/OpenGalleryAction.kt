/*
 * Wraps the fragment's dispatchGalleryIntent call as a no-argument function value.
 */
package travel.lemi.fragments

class OpenGalleryAction(private val fragment: ListFragment) : () -> Unit {
    override fun invoke() {
        fragment.dispatchGalleryIntent()
    }
}
