/*
 * Callback the reorder adapter uses to ask its host to begin dragging a row.
 */
package travel.lemi.adapters

import androidx.recyclerview.widget.RecyclerView

interface ReorderCardsAdapterDelegate {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
