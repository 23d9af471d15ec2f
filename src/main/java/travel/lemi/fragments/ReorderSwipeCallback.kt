/*
 * ItemTouchHelper callback for the fragment's RecyclerView: long-press drags reorder rows and a
 * left swipe asks for confirmation before deleting one. Moves go straight to the adapter and set
 * hasReordered; a swipe opens a TwoButtonAlert whose delete button runs DismissItemAction and
 * whose cancel button runs ClearViewAction back on this callback.
 */
package travel.lemi.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.util.TwoButtonAlert

class ReorderSwipeCallback(private val fragment: ListSettingsFragment, dragDirs: Int) : ItemTouchHelper.SimpleCallback(dragDirs, ItemTouchHelper.LEFT) {

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            fragment.mAdapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
            fragment.hasReordered = true
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            fragment.context?.also {
                val alert = TwoButtonAlert.newInstance(it.getString(R.string.delete_this_place), it.getString(R.string.delete_this_place_confirm,
                        fragment.mAdapter.nameAt(viewHolder.adapterPosition)), it.getString(R.string.delete), DismissItemAction(fragment, viewHolder),
                        it.getString(R.string.cancel), ClearViewAction(this, fragment, viewHolder))
                // Not cancelable, so the dialog closes only through delete or cancel, each of
                // which settles the swiped row.
                alert.isCancelable = false
                alert.show(fragment.childFragmentManager, "dialog_alert")
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            fragment.mAdapter.onItemMovementEnd()
        }

        override fun isLongPressDragEnabled() = true

}
