/*
 * Restores the list's cards from the fragment's mCard, then swaps the list into the adapter.
 */
package travel.lemi.fragments

import travel.lemi.models.LemiList

class ResetCardsAction(
    private val list: LemiList,
    private val fragment: ListFragment
) : () -> Unit {

    override fun invoke() {
        list.cards = fragment.mCard
        fragment.mAdapter?.swapList(list)
    }
}
