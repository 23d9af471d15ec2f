/*
 * Callback the image adapter uses to ask its host to start a drag.
 */
package travel.lemi.adapters

import androidx.recyclerview.widget.RecyclerView

interface EditableImagesAdapterDelegate {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
