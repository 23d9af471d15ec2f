/*
 * Calls the fragment's single-argument report with the reason "inappropriate".
 */
package travel.lemi.fragments

class ReportInappropriateAction(private val fragment: ListFragment) : () -> Unit {
    override fun invoke() {
        fragment.report("inappropriate")
    }
}
