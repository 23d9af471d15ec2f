/*
 * Shows cards in a list, each row numbered by its position, and lets the user reorder them by
 * dragging a handle. A touch on a row's handle reports that row's holder to the
 * SortableCardsAdapterDelegate. Each drag step then calls onItemMove, which shifts the card within
 * currentItems and records the span in itemPositionHolder. When the gesture ends,
 * onItemMovementEnd rebinds the recorded rows so their numbers match the new order, and
 * cardsAfterReordering hands back the reordered cards.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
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

/**
 * Adapter that shows a list of cards which can be reordered by drag and drop.
 */
class SortableCardsAdapter(private val mDragStartListener: SortableCardsAdapterDelegate)
    : RecyclerView.Adapter<SortableCardsAdapter.ViewHolder>() {
    /**
     * Cards in display order; onItemMove reorders this same list in place, and
     * cardsAfterReordering returns it.
     */
    private var currentItems: List<Card> = emptyList()
    private var itemPositionHolder = RecyclerItemPosition()
    /**
     * Set by swapCards and read by onBindViewHolder, so it must be assigned before any row is
     * bound; while currentItems is empty no row is bound.
     */
    private lateinit var list: LemiList

    fun onItemMove(fromPosition: Int?, toPosition: Int?): Boolean {
        if (fromPosition == null || toPosition == null) return false

        // Moves one card by adjacent swaps so the cards between shift by one: from 1 to 3 swaps
        // (1,2) then (2,3), leaving the card at index 3; from 3 to 1 swaps (3,2) then (2,1). Equal
        // positions make no swap.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                // Swap down
                Collections.swap(currentItems, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                // Swap up
                Collections.swap(currentItems, i, i - 1)
            }
        }
        // notifyItemMoved animates the row without rebinding, so the numbers shown in the rows
        // stay stale until onItemMovementEnd.
        notifyItemMoved(fromPosition, toPosition)
        itemPositionHolder.set(fromPosition, toPosition)
        return true
    }

    /**
     * Store the data in variables, since we do not want to notify the
     * adapter every time. Notify the adapter that an event has been
     * **finished**.
     */
    fun onItemMovementEnd() {
        if (itemPositionHolder.hasPositionChanged()) {
            // Rebinds each row in the recorded range so that bind redraws its position + 1 prefix
            // for the new order.
            for (i in itemPositionHolder.fromPosition..itemPositionHolder.toPosition) {
                notifyItemChanged(i)
            }
            itemPositionHolder.reset()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.row_card_with_handle, parent, false)
        return ViewHolder(layout)
    }


    override fun getItemCount(): Int {
        return currentItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = currentItems[position]

        holder.bind(
            card,
            list.userPhotosById?.get(card._id)?.lastOrNull(),
            position + 1,
            mDragStartListener
        )
    }

    fun swapCards(list: LemiList, cards: List<Card>) {
        this.list = list
        currentItems = cards
        notifyDataSetChanged()
    }

    val cardsAfterReordering: List<Card>
        get() = currentItems

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(card: Card, picture: Picture?, position: Int, mDragStartListener: SortableCardsAdapterDelegate) {
            itemView.apply {
                val pos = position
                name.text = "$pos. ${card.name}"
                subtitle.text = card.address
                Temple.loadPicture(context, avatar, picture, 100, 100)

                // NOTE: When touching the drag handle, start the drag motion.
                handle.setOnTouchListener { v, event ->
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(this@ViewHolder)
                    }
                    false
                }
            }
        }
    }
}
