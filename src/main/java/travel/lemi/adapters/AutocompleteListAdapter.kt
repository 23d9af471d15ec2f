/*
 * Shows Places autocomplete predictions as two-line rows, with primary text on top and secondary
 * text below. A tap passes the prediction's secondary text to onTab as a plain String. swapList
 * replaces the whole list and redraws every row, and the list starts empty, so nothing shows until
 * it is called.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.model.AutocompletePrediction

import kotlinx.android.synthetic.main.row_autocomplete_list.view.*

import travel.lemi.R

class AutocompleteListAdapter(val onTab: (String) -> Unit) :
    RecyclerView.Adapter<AutocompleteListAdapter.AutocompleteListHolder>() {

    inner class AutocompleteListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The holder gets the whole list plus a position and reads the prediction at that index;
         * the click listener keeps that same list and position from bind time.
         */
        fun bind(item: List<AutocompletePrediction>, position: Int) {
            itemView.apply {
                // Passing null as the style returns the text with no highlight spans.
                text1.text = item[position].getPrimaryText(null)
                text2.text = item[position].getSecondaryText(null)
                setOnClickListener {
                    onTab(item[position].getSecondaryText(null).toString())
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutocompleteListHolder =
        AutocompleteListHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_autocomplete_list,
                parent,
                false
            )
        )

    override fun getItemCount(): Int =
        items.size

    override fun onBindViewHolder(holder: AutocompleteListHolder, position: Int) {
        holder.bind(items, position)
    }

    var items: List<AutocompletePrediction> = mutableListOf()

    fun swapList(items: List<AutocompletePrediction>) {
        this.items = items
        notifyDataSetChanged()
    }
}
