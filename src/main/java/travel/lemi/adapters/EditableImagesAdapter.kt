/*
 * Backs an editable strip of one card's user photos that can be reordered by drag and deleted.
 * swapList copies the photos stored under the card's own _id into currentItems. A touch-down on a
 * row's handle asks the delegate to start a drag; onItemMove then reorders currentItems and
 * records the range, and onItemMovementEnd rebinds it. A delete tap only reports the row position
 * to onDelete; the adapter removes a photo only when onItemDismiss is called.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import kotlinx.android.synthetic.main.row_image_with_handle.view.*
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.Picture
import travel.lemi.models.RecyclerItemPosition
import travel.lemi.util.Temple

class EditableImagesAdapter(private val mDragStartListener: EditableImagesAdapterDelegate, private val onDelete: (Int?) -> Unit) : RecyclerView.Adapter<EditableImagesAdapter.ReorderableImageViewHolder>() {
    private var list: Card? = null
    /**
     * Public and mutable, so callers can read or replace the photos directly; the rows redraw only
     * after a notify call.
     */
    var currentItems: ArrayList<Picture> = ArrayList()
    private var itemPositionHolder = RecyclerItemPosition()

    fun onItemMove(fromPosition: Int?, toPosition: Int?): Boolean {
        if (fromPosition == null || toPosition == null) {
            return false
        }
        // Adjacent swaps slide the photo one slot at a time; e.g. from 3 to 0 swaps
        // (3,2),(2,1),(1,0), shifting the old photos 0..2 to 1..3.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(currentItems, i, i + 1)
            }
        } else {
            var i = fromPosition
            while (i > toPosition) {
                Collections.swap(currentItems, i, i - 1)
                i--
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        // Records the move so onItemMovementEnd knows which rows to refresh.
        itemPositionHolder.set(fromPosition, toPosition)
        return true
    }

    /**
     * Rebinding the moved range also renews the position that each row's delete listener captured
     * in bind.
     */
    fun onItemMovementEnd() {
        if (itemPositionHolder.hasPositionChanged()) {
            for (i in itemPositionHolder.fromPosition..itemPositionHolder.toPosition) {
                notifyItemChanged(i)
            }
            itemPositionHolder.reset()
        }
    }

    fun onItemDismiss(position: Int) {
        currentItems.removeAt(position)
        // A full refresh rebinds every row, so the positions captured by the delete listeners stay
        // in step after a removal.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReorderableImageViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_image_with_handle, parent, false)
        return ReorderableImageViewHolder(view)
    }

    override fun getItemCount(): Int = currentItems.count()

    override fun onBindViewHolder(holder: ReorderableImageViewHolder, position: Int) {
        // Nothing is drawn until swapList has received a non-null card.
        list ?: return
        val row = currentItems[position]
        holder.bind(row, mDragStartListener, position)
    }

    fun swapList(list: Card?) {
        this.list = list
        // A null card, or no photos stored under its _id, gives an empty list.
        currentItems = ArrayList(list?.userPhotosById?.get(list._id) ?: listOf())
        notifyDataSetChanged()
    }

    /**
     * Returns currentItems itself, so it reflects every move and dismissal made so far.
     */
    fun getCardsAfterReordering(): List<Picture> = currentItems

    /**
     * Returns the picture's _id, not a display name.
     */
    fun nameAt(position: Int): String? = currentItems.getOrNull(position)?._id

    inner class ReorderableImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(picture: Picture, mDragStartListener: EditableImagesAdapterDelegate, position: Int) {
            Temple.loadPicture(itemView.context,
                    itemView.image,
                    picture,
                    100,
                    100,
                    0,
                    ContextCompat.getDrawable(itemView.context, R.drawable.location_new),
                    centerCrop = true)
            itemView.handle.setOnTouchListener { _, event ->
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(this)
                }
                return@setOnTouchListener false
            }
            itemView.imgDelete.setOnClickListener {
                // Passes the position captured at this bind, so it matches the row only while rows
                // are rebound after moves and removals.
                onDelete(position)
            }
        }
    }
}
