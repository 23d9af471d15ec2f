/*
 * Shows a grid whose first cell is a fixed create-list card and whose other cells are the lists
 * given to swapData, narrowed by the title filter. swapData replaces both the full list and the
 * filtered view and sets the selection; the filter rebuilds only the filtered view from the full
 * list. Selection is kept as an index into the full list, so each bound row is passed its index
 * there. Tapping a row records that index and redraws every row. Binding the selected row calls
 * onTab with its list, and every bind reports the filtered count through onPosition.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_list_collection.view.*
import travel.lemi.R
import travel.lemi.models.LemiList
import travel.lemi.models.ListPrivacy
import travel.lemi.util.Temple

class CollectionsGridAdapter(
    private val onCreate: () -> Unit,
    private val onTab: ((LemiList) -> Unit),
    private val onPosition: ((Int) -> Unit),
) :
    RecyclerView.Adapter<CollectionsGridAdapter.ListViewHolder>() {

    private var data: List<LemiList> = ArrayList()
    /**
     * Index into data, not an adapter position nor an index into dataListFiltered; -1 selects
     * nothing. Filtering does not change it, so the selection stays on the same list.
     */
    var selectedPosition: Int = -1
    /**
     * What the grid shows after the create card; it equals data until a filter publishes a
     * narrower list.
     */
    private var dataListFiltered: List<LemiList> = ArrayList()

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Views are recycled between the create card and list rows, so each bind sets the
        // visibility of both cards.
        fun bindCreateList(onCreate: () -> Unit) {
            itemView.card_list.visibility = View.GONE
            itemView.card_createList.visibility = View.VISIBLE

            itemView.card_createList.setOnClickListener {
                onCreate()
            }
        }

        // position is the item's index in data, as computed in onBindViewHolder, and it is
        // compared with selectedPosition to draw the border.
        fun bind(item: LemiList, position: Int) {

            itemView.card_createList.visibility = View.GONE
            itemView.card_list.visibility = View.VISIBLE

            Temple.loadListImage(itemView.iv_bg_story, item, itemView.context)
            itemView.tv_name.text = item.title
            itemView.tv_address.text = item.location
            if (item.num_posts == 0) {
                itemView.tv_place.visibility = View.GONE
            } else {
                itemView.tv_place.apply {
                    text = resources.getString(R.string.num_places, item.num_posts)
                    visibility = View.VISIBLE
                }
            }
            itemView.img_border.visibility =
                if (selectedPosition == position)
                    View.VISIBLE
                else View.GONE

            when (item.privacy) {
                ListPrivacy.IsMe -> itemView.privacyIcon.setBackgroundResource(R.drawable.ic_lock)
                ListPrivacy.IsFollowing -> itemView.privacyIcon.setBackgroundResource(R.drawable.ic_people)
                ListPrivacy.IsPublic -> itemView.privacyIcon.setBackgroundResource(R.drawable.ic_globe)
                else -> itemView.privacyIcon.visibility = View.GONE
            }

            // A tap only records the selection and redraws all rows; onTab then fires on the
            // rebind below, so it runs for the selected row on every rebind, not once per tap.
            itemView.setOnClickListener {
                selectedPosition = position
                notifyDataSetChanged()
            }
            if (selectedPosition == position)
                onTab(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val listItemView =
            LayoutInflater.from(parent.context).inflate(R.layout.row_list_collection, parent, false)
        return ListViewHolder(listItemView)
    }

    // The first row is the "create list" card, followed by the filtered lists
    override fun getItemCount(): Int {
        return dataListFiltered.size + 1
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // Reports how many lists pass the current filter, not counting the create card, on every
        // bind.
        onPosition(dataListFiltered.size)
        // Row 0 is the create card; row n shows dataListFiltered[n - 1] and passes its index in
        // data, e.g. filtered [B, D] from data [A, B, C, D] binds row 2 as D with index 3.
        if (position == 0)
            holder.bindCreateList(onCreate)
        else
            holder.bind(dataListFiltered[position - 1], data.indexOf(dataListFiltered[position - 1]))
    }

    /**
     * A null list keeps the current data, filter and selection but still redraws; otherwise
     * selectPos is an index into the new list and any earlier filter is dropped.
     */
    fun swapData(data: List<LemiList>?, selectPos: Int) {
        if (data != null) {
            this.data = data
            this.selectedPosition = selectPos
            dataListFiltered = data
        }
        notifyDataSetChanged()
    }

    val filter: Filter
        get() = object : Filter() {
            // Filter runs this on a worker thread and hands the result to publishResults on the
            // main thread.
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val charString = constraint.toString()
                // An empty constraint restores the full list; otherwise rows whose lowercased
                // title contains the lowercased text are kept in data order, and a row with a null
                // title never matches.
                val filtered = if (charString.isEmpty()) {
                    data
                } else {
                    val filteredList = ArrayList<LemiList>()
                    for (row in data) {
                        // name match condition
                        if (row.title?.toLowerCase()?.contains(charString.toLowerCase())
                            ?: row.title?.toLowerCase()?.contains(charString.toUpperCase())
                            ?: false
                        ) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(
                constraint: CharSequence,
                filterResults: FilterResults,
            ) {
                // Replacing the filtered view leaves selectedPosition alone, so a selected list
                // stays highlighted whenever it passes the new filter.
                dataListFiltered = filterResults.values as ArrayList<LemiList>
                notifyDataSetChanged()
            }
        }
}
