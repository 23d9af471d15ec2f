/*
 * Cancel action for the swipe-delete dialog: finds the R.id.rv RecyclerView and runs the
 * callback's clearView on the swiped holder.
 */
package travel.lemi.fragments

import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R

class ClearViewAction(private val callback: ReorderSwipeCallback, private val fragment: ListSettingsFragment, private val viewHolder: RecyclerView.ViewHolder) : () -> Unit {
    override fun invoke() {
        val recyclerView = fragment.viewOfLayout.findViewById<RecyclerView>(R.id.rv)
        callback.clearView(recyclerView, viewHolder)
    }
}
