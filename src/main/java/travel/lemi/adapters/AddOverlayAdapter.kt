/*
 * Fills an overlay's RecyclerView with LemiList rows whose layout and selection rules depend on
 * mode. Mode 1 binds data straight to positions, while modes 2 and 3 put the add row at position
 * 0, so list i sits at position i + 1. swapData sets the lists, the card and the selected id, then
 * redraws every row. Mode 2 marks a row by card membership, and mode 3 by mSelectedListID, which a
 * per-row callback updates and refreshes.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.col_add_overlay.view.*

import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.util.Temple

/**
 * mode picks the row layout and the selection rule; onTapMoveList defaults to a no-op, so callers
 * using modes 1 and 2 can omit it.
 */
class AddOverlayAdapter(
    private val mode: Int,
    private val onTapList: (LemiList, Boolean) -> Unit,
    private val onTapAdd: () -> Unit,
    private val onTapMoveList: (list: LemiList, save: Boolean) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<AddOverlayAdapter.ListViewHolder>() {
    private var data: List<LemiList> = mutableListOf()
    private var card: Card? = null
    // Id of the highlighted list in mode 3; null means no row starts selected.
    private var mSelectedListID: String? = null

    // Modes 2 and 3 show a leading "new list" row; mode 3 keeps a single selected list.

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: LemiList, onTapList: (LemiList, Boolean) -> Unit,
            onTapMoveList: (list: LemiList, save: Boolean) -> Unit,
            selected: Boolean, mode: Int,
            onMoveListUpdate: ((item: LemiList, show: Boolean) -> Unit) = { _, _ -> }
        ) {
            itemView.apply {
                title.text = item.title
                saving.visibility = if (selected) View.VISIBLE else View.GONE
                Temple.loadList(image, item, context, 0)
                setOnClickListener {
                    // The indicator is flipped first, so in mode 3 the callbacks receive the new
                    // visibility rather than the selected value the row was bound with.
                    saving.visibility =
                            if (saving.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    if (mode == 3) {
                        // The adapter's update runs before onTapMoveList, so mSelectedListID
                        // already holds the new id when the caller is told.
                        onMoveListUpdate(item, saving.visibility == View.VISIBLE)
                        onTapMoveList(item, saving.visibility == View.VISIBLE)
                    } else {
                        onTapList(item, !selected)
                    }
                }
            }
        }

        fun bindAdd(onTapAdd: () -> Unit) {
            itemView.run {
                title.text = context.getString(R.string.new_list)
                saving.visibility = View.GONE
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_big_add))
                setOnClickListener {
                    onTapAdd()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        ListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.col_add_overlay,
                parent,
                false
            )
        )

    // For example, 4 lists in mode 2 or 3 give 5 rows, while mode 1 gives 4.
    override fun getItemCount(): Int =
        data.size + if (mode == 2 || mode == 3) 1 else 0


    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        if (mode == 2) {
            if (position == 0)
                holder.bindAdd(onTapAdd)
            else {
                val item = data[position - 1]
                // A list counts as selected when the current card's id is among its cards' ids; a
                // null cards list gives false, and a null card is compared as "".
                val selected =
                    item.cards?.map { it._id }?.contains(card?._id ?: "")
                        ?: false
                holder.bind(item, onTapList, onTapMoveList, selected, mode)
            }
        } else if (mode == 1) {
            holder.bind(data[position], onTapList, onTapMoveList, false, mode)
        } else if (mode == 3) {
            if (position == 0)
                holder.bindAdd(onTapAdd)
            else {
                val item = data[position - 1]
                val selected =
                    mSelectedListID == item._id
                // Only show == true changes state; tapping the selected row again hides its
                // indicator but leaves mSelectedListID as it was.
                holder.bind(item, onTapList, onTapMoveList, selected, mode) { listToUpdate, show ->
                    if (show) {
                        val previousItemPosition = data.indexOfFirst { it._id == mSelectedListID }
                        val selectedItemPosition = data.indexOfFirst { it._id == listToUpdate._id }
                        mSelectedListID = listToUpdate._id
                        // Data indexes get + 1 for the add row; for example, moving from data
                        // index 2 to index 0 refreshes rows 3 and 1, and the old row is skipped
                        // when it is absent or is the same list.
                        if (previousItemPosition != -1 && previousItemPosition != selectedItemPosition) {
                            notifyItemChanged(previousItemPosition + 1)
                        }
                        if (selectedItemPosition != -1) {
                            notifyItemChanged(selectedItemPosition + 1)
                        }
                    }
                }
            }
        }
    }

    // selectedListID defaults to null, so a call without it clears the mode-3 selection.
    fun swapData(data: List<LemiList>, card: Card, selectedListID: String? = null) {
        this.data = data
        this.card = card
        mSelectedListID = selectedListID
        notifyDataSetChanged()
    }
}
