package travel.lemi.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * Implemented by the host to begin dragging the touched row.
 */
interface SortableCardsAdapterDelegate {

    /**
     * This interface can be used to get a callback when the user touched
     * a view in order to start dragging.
     */
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
