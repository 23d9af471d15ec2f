/*
 * Backs a drag-to-reorder list of a LemiList's cards, each row numbered from 1 and showing a
 * picture. swapList copies the cards into a private working list. A touch-down on a row's handle
 * asks the delegate to start a drag. onItemMove then reorders the working list and records the
 * moved range, and onItemMovementEnd rebinds that range so the numbers match the new order.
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
import kotlinx.android.synthetic.main.row_card_with_handle.view.*
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Picture
import travel.lemi.models.RecyclerItemPosition
import travel.lemi.util.Temple

class EditableCardsAdapter(private val mDragStartListener: EditableCardsAdapterDelegate) : RecyclerView.Adapter<EditableCardsAdapter.ReorderableCardViewHolder>() {
    private var list: LemiList? = null
    /**
     * Working copy of the cards: moves and dismissals edit this ArrayList, never the list.cards it
     * was copied from.
     */
    private var currentItems: ArrayList<Card> = ArrayList()
    private var itemPositionHolder = RecyclerItemPosition()

    fun onItemMove(fromPosition: Int?, toPosition: Int?): Boolean {
        if (fromPosition == null || toPosition == null) {
            return false
        }
        // Moves by swapping neighbours so the item slides one slot at a time and the ones passed
        // shift by one; e.g. from 1 to 4 swaps (1,2),(2,3),(3,4), leaving the old items 2..4 at
        // 1..3.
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
     * notifyItemMoved does not rebind rows, so labels built from position would stay stale; this
     * rebinds each position from the recorded fromPosition to toPosition, then clears the record.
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
        // A full refresh rebuilds the numbers of every row after the removed one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReorderableCardViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_card_with_handle, parent, false)
        return ReorderableCardViewHolder(view)
    }

    override fun getItemCount(): Int = currentItems.count()

    override fun onBindViewHolder(holder: ReorderableCardViewHolder, position: Int) {
        // Rows are drawn only after swapList has set a list.
        list ?: return
        val row = currentItems[position]
        // Numbering starts at 1; the picture is the last one stored under this card's _id, or null
        // if there is none.
        holder.bind(row, position + 1, list?.userPhotosById?.get(row._id)?.lastOrNull(), mDragStartListener)
    }

    fun swapList(list: LemiList) {
        this.list = list
        currentItems = ArrayList(list.cards ?: listOf())
        notifyDataSetChanged()
    }

    /**
     * Returns the working list itself, not a copy, so it reflects every move and dismissal made so
     * far.
     */
    fun getCardsAfterReordering(): List<Card> = currentItems

    fun nameAt(position: Int): String? = currentItems.getOrNull(position)?.name

    inner class ReorderableCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(card: Card, idx: Int, picture: Picture?, mDragStartListener: EditableCardsAdapterDelegate) {
            itemView.name.text = "$idx. ${card.name}"
            itemView.subtitle.text = card.address
            Temple.loadPicture(itemView.context,
                    itemView.avatar,
                    picture,
                    100,
                    100,
                    0,
                    ContextCompat.getDrawable(itemView.context, R.drawable.location_new))
            // Returns false so the touch is not consumed; only ACTION_DOWN starts a drag.
            itemView.handle.setOnTouchListener { _, event ->
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(this)
                }
                return@setOnTouchListener false
            }
        }
    }
}
