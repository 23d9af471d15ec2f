/*
 * Wraps the fragment's CreatCopy call as a no-argument function value.
 */
package travel.lemi.fragments

class CreateCopyAction(private val fragment: ListFragment) : () -> Unit {
    override fun invoke() {
        fragment.CreatCopy()
    }
}
