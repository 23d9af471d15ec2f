/*
 * Replaces the list's cards with a copy sorted by ascending distance, then swaps the list into the
 * adapter.
 */
package travel.lemi.fragments

import travel.lemi.models.LemiList

class SortCardsByDistanceAction(
    private val list: LemiList,
    private val fragment: ListFragment
) : () -> Unit {

    override fun invoke() {
        list.cards = list.cards?.sortedBy { it.distance }
        fragment.mAdapter?.swapList(list)
    }
}
