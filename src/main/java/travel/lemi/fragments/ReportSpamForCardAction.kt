/*
 * Calls the fragment's two-argument report with the captured list and a spam reason naming the
 * captured card.
 */
package travel.lemi.fragments

import travel.lemi.models.Card
import travel.lemi.models.LemiList

class ReportSpamForCardAction(
    private val fragment: ListFragment,
    private val dataList: LemiList,
    private val dataCard: Card
) : () -> Unit {

    override fun invoke() {
        fragment.report(dataList, "spam for card ${dataCard.name}")
    }
}
