/*
 * Confirm action for swipe-delete: removes the row at the holder's adapter position and marks the
 * fragment as reordered.
 */
package travel.lemi.fragments

import androidx.recyclerview.widget.RecyclerView

class DismissItemAction(private val fragment: ListSettingsFragment, private val viewHolder: RecyclerView.ViewHolder) : () -> Unit {
    override fun invoke() {
        fragment.mAdapter.onItemDismiss(viewHolder.adapterPosition)
        fragment.hasReordered = true
    }
}
