/*
 * Shows rows of EssentialsItem labels and values, with a separator under every row except the
 * last. swapList replaces the items and redraws all rows.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_essentials_list.view.*
import travel.lemi.R
import travel.lemi.models.EssentialsItem

class EssentialsListAdapter :
    RecyclerView.Adapter<EssentialsListAdapter.ViewHolder>() {

    private var items = emptyList<EssentialsItem>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: EssentialsItem, position: Int) {
            itemView.apply {
                tv_label.text = item.label
                tv_essentials_value.text = item.value
                // The last row is the one where position + 1 equals the size, e.g. position 2 of 3
                // items, and it gets no separator.
                separator.visibility = if(items.size == position + 1) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_essentials_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() : Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    /**
     * A null list keeps the current items, yet every row still redraws.
     */
    fun swapList(items: List<EssentialsItem>?) {
        items?.let {
            this.items = it
        }
        notifyDataSetChanged()
    }
}
