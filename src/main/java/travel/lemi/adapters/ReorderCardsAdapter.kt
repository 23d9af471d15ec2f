/*
 * Keeps a working copy of a list's cards so the user can drag rows into a new order or swipe them
 * away, without touching the list model itself. swapList loads the data. A drag controller outside
 * the adapter then calls onItemMove once per step, while the row is being dragged. It calls
 * onItemMovementEnd when the row is dropped, and onItemDismiss when a row is swiped away.
 * itemPositionHolder carries the moved range from the move calls to the end call, where those rows
 * are redrawn. Once the drag is done, the caller reads the final order with
 * getCardsAfterReordering.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Picture
import travel.lemi.models.RecyclerItemPosition
import travel.lemi.util.Temple

/**
 * Adapter that swaps items when they are moved and removes items when they are dismissed.
 */
class ReorderCardsAdapter(private val mDragStartListener: ReorderCardsAdapterDelegate)
    : RecyclerView.Adapter<ReorderCardsAdapter.ReorderableCardViewHolder>()
{
    /**
     * Set only by swapList, together with currentItems, so binding can look up user photos for
     * each card.
     */
    private var list: LemiList? = null
    /**
     * Owned copy of the cards, and the only order the adapter shows, changes and returns.
     */
    private var currentItems: ArrayList<Card> = ArrayList()
    private var itemPositionHolder = RecyclerItemPosition()

    /**
     * Returns false without changing anything if either position is null. Otherwise it moves one
     * card and reports true.
     */
    fun onItemMove(from: Int?, to: Int?): Boolean {
        if (from == null || to == null) {
            return false
        }

        // Swaps with each neighbour in turn, so the card slides to its target and the cards
        // between shift by one. Example: with from 1 and to 3, it swaps (1,2) then (2,3), and the
        // card at index 1 ends at index 3.
        if (from < to) {
            for (i in from until to) {
                Collections.swap(currentItems, i, i + 1)
            }
        } else {
            var i = from
            while (i > to) {
                Collections.swap(currentItems, i, i - 1)
                i--
            }
        }

        // Notify that item starting at position "from" has been moved to position "to".
        notifyItemMoved(from, to)

        // Records this step's range so that onItemMovementEnd can refresh the affected rows after
        // the drop.
        itemPositionHolder.set(from, to)

        return true
    }

    /**
     * Meant to run once the drag is released. It redraws every row from the recorded start to the
     * recorded end.
     */
    fun onItemMovementEnd() {
        // Only perform UI updates if the item's positions has changed.
        if (itemPositionHolder.hasPositionChanged()) {

            val from = itemPositionHolder.fromPosition
            val to = itemPositionHolder.toPosition

            for (i in from..to) {
                notifyItemChanged(i)
            }

            // Clears the recorded range so the next drag starts fresh.
            itemPositionHolder.reset()
        }
    }

    fun onItemDismiss(position: Int) {
        // Throws IndexOutOfBoundsException for a position outside currentItems. A full refresh
        // follows because every later row's position changes.
        currentItems.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReorderableCardViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_reorder_card_with_handle, parent, false)
        return ReorderableCardViewHolder(view)
    }

    override fun getItemCount(): Int {
        return currentItems.size
    }

    override fun onBindViewHolder(holder: ReorderableCardViewHolder, position: Int) {
        // Leaves the row unbound until swapList has supplied a list.
        val list = this.list ?: return
        val card = currentItems[position]
        // Uses the card's most recent user photo, or null when there is none.
        holder.bind(card, position + 1, list.userPhotosById?.get(card._id)?.lastOrNull(), mDragStartListener)
    }

    fun swapList(list: LemiList) {
        this.list = list
        // Copies the cards into a new ArrayList, so moves and removals never touch the model's own
        // list. A null cards field gives an empty adapter.
        this.currentItems = ArrayList(list.cards ?: emptyList())
        notifyDataSetChanged()
    }

    fun getCardsAfterReordering(): List<Card> {
        // Returns the live working list, not a copy, so any later move or dismissal also changes
        // what the caller holds.
        return currentItems
    }

    fun nameAt(position: Int) = currentItems.getOrNull(position)?.name

    inner class ReorderableCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(card: Card,
                 idx: Int,
                 picture: Picture?,
                 mDragStartListener: ReorderCardsAdapterDelegate) = with(itemView) {

            findViewById<TextView>(R.id.card_name).text = card.name
            findViewById<TextView>(R.id.card_address).text = context.getString(
                    R.string.collab_post_metadata_online, card.nearestCityName,card.nearestCitySubtitle)

            Temple.loadPicture(context, findViewById(R.id.card_avatar), picture,
                    100, 100, 0,
                    ContextCompat.getDrawable(context, R.drawable.ic_reorder_empty))

            // Starts a drag only when a finger goes down on the handle. Returning false leaves the
            // touch unconsumed.
            findViewById<ImageView>(R.id.card_handle).setOnTouchListener { _, event ->
                if (MotionEventCompat.getActionMasked(event) == android.view.MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(this@ReorderableCardViewHolder)
                }
                false
            }
        }
    }
}
