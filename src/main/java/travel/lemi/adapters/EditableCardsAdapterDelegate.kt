/*
 * Callback the card adapter uses to ask its host to start a drag.
 */
package travel.lemi.adapters

import androidx.recyclerview.widget.RecyclerView

interface EditableCardsAdapterDelegate {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
