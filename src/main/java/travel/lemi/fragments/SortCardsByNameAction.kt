/*
 * Replaces the cards with a copy sorted by lowercased name, null names first, then swaps the list
 * into the adapter.
 */
package travel.lemi.fragments

import travel.lemi.models.LemiList

class SortCardsByNameAction(
    private val list: LemiList,
    private val fragment: ListFragment
) : () -> Unit {

    override fun invoke() {
        list.cards = list.cards?.sortedBy { it.name?.lowercase() }
        fragment.mAdapter?.swapList(list)
    }
}
