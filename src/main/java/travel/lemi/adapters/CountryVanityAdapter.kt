/*
 * Shows CountryVanity items, each inflated from item_vanity with a title, a subtitle and a round
 * image, and calls onTapItem when a row is tapped. swapData replaces the whole list and redraws
 * all rows. For each position, onBindViewHolder passes the item and the callback to
 * ListViewHolder.bind. bind sets every view it touches, including the visibilities, so a recycled
 * row shows nothing left over from its previous item.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.CropCircleTransformation

import travel.lemi.R
import travel.lemi.models.CountryVanity

class CountryVanityAdapter(private val onTapItem: (vanityItem: CountryVanity) -> Unit)
    : RecyclerView.Adapter<CountryVanityAdapter.ListViewHolder>() {

    private var data: List<CountryVanity> = emptyList()

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CountryVanity, onTapItem: (vanityItem: CountryVanity) -> Unit) {

            itemView.findViewById<TextView>(R.id.title).text = item.name
            itemView.findViewById<TextView>(R.id.subtitle).text = buildSub(item)
            // Always shows the image and hides the placeholder, resetting the visibility a
            // recycled row may carry.
            itemView.findViewById<ImageView>(R.id.cityImage).visibility = VISIBLE
            itemView.findViewById<TextView>(R.id.cityImagePlaceholder).visibility = GONE
            // fit() sizes the request to the ImageView; the circle crop and centerCrop are then
            // applied to the loaded picture.
            Picasso.get()
                    .load(item.picture?.url)
                    .fit()
                    .transform(CropCircleTransformation())
                    .centerCrop()
                    .into(itemView.findViewById<ImageView>(R.id.cityImage))
            itemView.setOnClickListener { onTapItem(item) }
        }

        // Exactly one list gives that list's title; any other count gives the count, for example
        // three lists give "3 lists", and both null and empty lists give "0 lists".
        private fun buildSub(vanityItem: CountryVanity): String {
            return if (vanityItem.lists?.size == 1)
                vanityItem.lists?.get(0)?.title!!
            else
               (vanityItem.lists?.size ?: 0).toString() + " lists"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryVanityAdapter.ListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_vanity, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.bind(data[position], onTapItem)
    }
    /**
     * Replaces the list as a whole and redraws every row.
     */
    fun swapData(data: List<CountryVanity>) {
        this.data = data
        notifyDataSetChanged()
    }
}
