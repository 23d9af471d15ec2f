/*
 * Shows cities as rows with a name, a subtitle built from the city's lists, and either a round
 * picture loaded from a URL or a tinted placeholder with up to three letters of the name.
 * Positions map straight to data with no header row, and a tap passes the City to onTapItem.
 * swapData replaces the list and redraws every row.
 */
package travel.lemi.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.CropCircleTransformation

import travel.lemi.R
import travel.lemi.models.City

class CityVanityAdapter(private val onTapItem: (City) -> Unit) : RecyclerView.Adapter<CityVanityAdapter.ListViewHolder>() {

    /**
     * swapData replaces this outright and keeps the caller's list object rather than a copy.
     */
    private var data: MutableList<City> = mutableListOf()

    class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: City, onTapItem: (City) -> Unit) {
            itemView.findViewById<TextView>(R.id.title).text = item.name
            itemView.findViewById<TextView>(R.id.subtitle).text = buildSub(item)

            // Only a non-null URL counts here; a picture without a URL gets the placeholder.
            if (item.picture?.url != null) {
                itemView.findViewById<ImageView>(R.id.cityImage).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.cityImagePlaceholder).visibility = View.GONE
                Picasso.get()
                        .load(item.picture?.url)
                        .fit()
                        .transform(CropCircleTransformation())
                        .centerCrop()
                        .into(itemView.findViewById<ImageView>(R.id.cityImage))
            } else {
                itemView.findViewById<ImageView>(R.id.cityImage).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.cityImagePlaceholder).visibility = View.VISIBLE
                val placeholderBackground = itemView.findViewById<TextView>(R.id.cityImagePlaceholder).background
                // Tints the placeholder with the city's color when there is one. Otherwise it
                // clears the filter, so a tint from a city bound earlier to this reused view does
                // not carry over.
                item.color?.let { placeholderBackground.setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_OVER) }
                        ?: placeholderBackground.clearColorFilter()

                // Takes up to the first three characters: "Paris" shows "Par".
                itemView.findViewById<TextView>(R.id.cityImagePlaceholder).text =
                        item.nameOr(itemView.context.getString(R.string.all_cities)).take(3)
            }

            itemView.setOnClickListener { onTapItem(item) }
        }


        // A single list shows its title; otherwise the list count.
        private fun buildSub(city: City): String? {
            // A size of 1 is only possible when lists is non-null, so the !! cannot fail. A null
            // or empty list gives "0 lists", and two lists give "2 lists".
            return if (city.lists?.size == 1) {
                city.lists!![0].title
            } else {
                "${city.lists?.size ?: 0} lists"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityVanityAdapter.ListViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_vanity, parent, false)
        return CityVanityAdapter.ListViewHolder(inflater)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: CityVanityAdapter.ListViewHolder, position: Int) {
        holder.bind(data[position], onTapItem)
    }

    /**
     * Keeps a reference to the passed list, so later changes to it only appear after another
     * notify.
     */
    fun swapData(data: MutableList<City>) {
        this.data = data
        notifyDataSetChanged()
    }
}
