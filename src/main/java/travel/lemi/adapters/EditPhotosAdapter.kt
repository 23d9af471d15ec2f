/*
 * Shows Picture rows, each with a checkbox, and lets the user reorder them by drag. Checkbox state
 * is kept twice. isChecked is a Boolean list indexed by position: swapData rebuilds it all false,
 * and onItemMove permutes it together with data. checkedItems holds the ticked Picture objects and
 * is filled by the onCheck callback that onBindViewHolder hands each holder. swapData must run
 * before binding so isChecked has one entry per item. getCheckedCount and clearCheckedItems touch
 * only the set.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import kotlinx.android.synthetic.main.row_picture_editable.view.*

import travel.lemi.R
import travel.lemi.models.Picture
import travel.lemi.util.Temple

class EditPhotosAdapter : RecyclerView.Adapter<EditPhotosAdapter.ListViewHolder>() {

    /**
     * swapData replaces this list as a whole, but onItemMove swaps its elements in place, so the
     * list passed to swapData must be mutable at runtime.
     */
    var data: List<Picture> = arrayListOf()
    /**
     * Membership follows Picture equality, so two equal pictures in data share one entry.
     */
    var checkedItems: MutableSet<Picture> = mutableSetOf()
    // Checkbox state per position, rebuilt by swapData
    val isChecked = arrayListOf<Boolean>()

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Picture,position: Int,onCheck: (Picture, Boolean) -> Unit) {
            itemView.apply {
                Temple.loadPicture(itemView.context,image,item, 1080, 540)
                // Indexed by the bind position, so isChecked must be at least as long as data,
                // which swapData ensures.
                cb.isChecked = isChecked[position]
                cb.setOnClickListener {
                    // Stores the box's new state so a recycled row shows it on rebind; indexed by
                    // the holder's current adapter position.
                    val pos = adapterPosition
                    if (pos != RecyclerView.NO_POSITION) isChecked[pos] = cb.isChecked
                    onCheck(item, cb.isChecked)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_picture_editable, parent, false)
        return ListViewHolder(view)
    }



    // Moves the item one step at a time so the others keep their relative order
    fun onItemMove(fromPosition: Int?, toPosition: Int?): Boolean {
        if (fromPosition == null || toPosition == null) return false
        // Example: moving from 1 to 3 swaps (1,2) then (2,3), so the item lands at 3 and the
        // former items 2 and 3 each shift up one.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(data, i, i + 1)
                Collections.swap(isChecked, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(data, i, i - 1)
                Collections.swap(isChecked, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    fun swapData(data: List<Picture>) {
        this.data = data
        isChecked.clear()
        repeat(data.size) {
            isChecked.add(false)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
            holder.bind(data[position], position, onCheck = { pic, checked ->
                if (checked) {
                    checkedItems.add(pic)
                } else {
                    checkedItems.remove(pic)
                }
            })
    }

    fun getCheckedCount(): Int {
        return checkedItems.size
    }

    fun clearCheckedItems() {
        checkedItems.clear()
    }
}
