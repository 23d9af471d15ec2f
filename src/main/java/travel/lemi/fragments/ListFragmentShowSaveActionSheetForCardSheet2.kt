/*
 * When invoked and lemiList.mine returns true, removes every card whose id matches the given card
 * from the fragment's list. It then refreshes the adapter immediately and again from a runnable
 * posted to the RecyclerView; otherwise it calls getMe on the fragment.
 */
package travel.lemi.fragments

import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList

class ListFragmentShowSaveActionSheetForCardSheet2(private val lemiList: LemiList, private val fragment: ListFragment, private val card: Card): () -> Unit {
    override fun invoke() {
        if(lemiList.mine(fragment.requireContext())) {
            //delete
            fragment.mList?.cards = fragment.mList?.cards?.filter { it._id != card._id } ?: listOf()
            fragment.mAdapter?.swapList(fragment.mList!!)

            fragment.viewOfLayout.findViewById<RecyclerView>(R.id.rv)
                    .post {
                        fragment.mAdapter?.swapList(fragment.mList!!)
                    }


        } else {
            fragment.getMe()
        }
    }
}
