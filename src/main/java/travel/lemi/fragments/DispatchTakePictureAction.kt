/*
 * Wraps the fragment's dispatchTakePictureIntent call as a no-argument function value.
 */
package travel.lemi.fragments

class DispatchTakePictureAction(private val fragment: ListFragment) : () -> Unit {
    override fun invoke() {
        fragment.dispatchTakePictureIntent()
    }
}
