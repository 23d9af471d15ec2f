/*
 * Shows places as rows of name and subtitle, with tapping a row passing that place's id to onTab.
 * swapList replaces both the list and the view-all flag and then rebinds every row. Unless
 * view-all is set, only the first four places are shown.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min
import travel.lemi.R
import travel.lemi.models.Places

class PlaceListAdapter (  val onTab: (id: String) -> Unit
) : RecyclerView.Adapter<PlaceListAdapter.PlaceListHolder>() {
    private var items:List<Places> = emptyList()
    private var isViewAll:Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceListHolder {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.row_place_list, parent, false)
        return PlaceListHolder(view)
    }

    override fun getItemCount(): Int {
        // With 10 places and isViewAll false this gives 4 rows, while 2 places give 2 rows, so
        // onBindViewHolder never reads past the list.
        return if (isViewAll) items.size else   min(items.size, 4)
    }

    override fun onBindViewHolder(holder: PlaceListHolder, position: Int) {
        val item= items[position]
        holder.bind(item,position)
    }

    fun swapList(items: List<Places>, isViewAll: Boolean) {
        this.items=items
        this.isViewAll=isViewAll
        notifyDataSetChanged()
    }

    inner class PlaceListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Places, position: Int) {
            itemView?.findViewById<TextView>(R.id.tv_Name)?.text = item.name
            itemView?.findViewById<TextView>(R.id.tv_subtitle)?.text = item.subtitle
            // The listener is set again on every bind, so a recycled row reports the id of the
            // place it shows now.
            itemView.setOnClickListener {
                onTab(item.id)
            }

        }
    }
}
