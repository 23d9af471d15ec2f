/*
 * No-argument action that forwards to the fragment's deleteList.
 */
package travel.lemi.fragments

class DeleteListAction(private val fragment: ListSettingsFragment) : () -> Unit {
    override fun invoke() = fragment.deleteList()
}
