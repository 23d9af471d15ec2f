/*
 * Passes the call straight to the fragment's dispatchTakePictureIntent, with no checks of its own.
 */
package travel.lemi.fragments

internal class TakePictureAction(private val fragment: CreatePostDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.dispatchTakePictureIntent()
    }
}
