/*
 * Calls the fragment's single-argument report with the reason "spam".
 */
package travel.lemi.fragments

class ReportSpamAction(private val fragment: ListFragment) : () -> Unit {
    override fun invoke() {
        fragment.report("spam")
    }
}
