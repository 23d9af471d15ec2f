/*
 * Shows cities in a RecyclerView, with a header row always at position 0 and more header rows
 * wherever a City has isHeader set. getItemViewType picks each row's type and, as a side effect,
 * stores the header text in headerTitle. onBindViewHolder passes that text, with size, to
 * HeaderViewHolder. City rows go to ListViewHolder, which fills the titles, shows a round image or
 * a tinted text placeholder, and sends taps to onTapCity. swapData replaces the list and size and
 * redraws every row.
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

import travel.lemi.App
import travel.lemi.R
import travel.lemi.models.City

class CitiesAdapter(private val onTapCity: (City) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds cities only, so adapter position p maps to data[p - 1].
     */
    private var data: List<City> = mutableListOf()
    /**
     * getItemViewType writes this and onBindViewHolder reads it, so a header shows the text set by
     * the last header position asked for its type.
     */
    private var headerTitle: String = ""
    /**
     * Every header row gets this value; 0 hides the header title text.
     */
    var size: Int = 0

    companion object {
        /**
         * Only the difference between the two values matters, since onCreateViewHolder treats any
         * type other than TYPE_HEADER as a city row.
         */
        const val TYPE_HEADER = -1
        const val TYPE_ITEM = 1
    }

    // Position 0 is always the recent-cities header; data items shift by one.
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> {
                headerTitle = App.context?.getString(R.string.recent_cities).toString()
                TYPE_HEADER
            }
            // For position 3 this checks data[2]. A city flagged isHeader is drawn as a header
            // row, so none of its own fields are shown.
            data[position - 1].isHeader -> {
                headerTitle = "Popular Cities"
                TYPE_HEADER
            }
            else -> TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER) {
            val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false)
            viewHolder = HeaderViewHolder(inflater)
        } else {
            val inflater = LayoutInflater.from(parent.context).inflate(R.layout.row_city, parent, false)
            viewHolder = ListViewHolder(inflater)
        }

        return viewHolder
    }

    /**
     * The fixed header is counted, so an empty list still gives one row, and 3 cities give 4.
     */
    override fun getItemCount() = data.size + 1

    /**
     * Dispatches on the holder class that onCreateViewHolder made for the type; header rows ignore
     * the position and take the current headerTitle.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind(headerTitle, size)
        } else if (holder is ListViewHolder) {
            holder.bind(data[position - 1], onTapCity, position)
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(headerTitle: String, size: Int) {
            // A size of 0 hides the title entirely, so the header row shows no text.
            itemView.findViewById<TextView>(R.id.header_title).visibility = if (size == 0) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.header_title).text = headerTitle
            // The empty listener makes the header clickable but does nothing on a tap.
            itemView.setOnClickListener { }
        }
    }

    class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: City, onTapCity: (City) -> Unit, position: Int) {
            // An empty id maps to the all_cities drawable and "nearby" to nearby_city; every other
            // id gets null and relies on the banner URL.
            val cityImage = when (item.id) {
                "" -> R.drawable.all_cities
                "nearby" -> R.drawable.nearby_city
                else -> null
            }

            // Holders are reused, so each branch blanks the text fields it does not use. An empty
            // subtitle puts the name alone in title2; otherwise title and subtitle are filled.
            if (item.subtitle == "") {
                itemView.findViewById<TextView>(R.id.title2)
                    .text = item.nameOr(itemView.context.getString(R.string.all_cities))
                itemView.findViewById<TextView>(R.id.title).text = ""
                itemView.findViewById<TextView>(R.id.subtitle).text = ""
            } else {
                itemView.findViewById<TextView>(R.id.title2).text = ""
                itemView.findViewById<TextView>(R.id.title)
                    .text = item.nameOr(itemView.context.getString(R.string.all_cities))
                itemView.findViewById<TextView>(R.id.subtitle).text = item.subtitle
            }
            // Any non-null banner, even an empty one, shows the image view; only a null banner
            // switches to the tinted letter placeholder.
            if (item.banner != null) {
                itemView.findViewById<ImageView>(R.id.cityImage).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.cityImagePlaceholder).visibility = View.GONE

                // With a non-empty banner, cities with a non-empty id load the banner URL, while
                // the empty-id entry loads its bundled drawable instead.
                if (item.banner!!.count() > 0) {
                    if (item.id != "") {
                        Picasso.get()
                            .load(item.banner)
                            .fit()
                            .transform(CropCircleTransformation())
                            .centerCrop()
                            .into(itemView.findViewById<ImageView>(R.id.cityImage))
                    } else {
                        // For the empty id cityImage is always all_cities, so this load always
                        // runs.
                        cityImage?.let {
                            Picasso.get()
                                .load(it)
                                .fit()
                                .transform(CropCircleTransformation())
                                .centerCrop()
                                .into(itemView.findViewById<ImageView>(R.id.cityImage))
                        }
                    }
                } else {
                    // With an empty banner, a special id gets its drawable. Any other id cancels a
                    // pending load into this reused view and clears it, so the previous row's
                    // picture does not stay.
                    cityImage?.let {
                        Picasso.get()
                            .load(it)
                            .fit()
                            .transform(CropCircleTransformation())
                            .centerCrop()
                            .into(itemView.findViewById<ImageView>(R.id.cityImage))
                    } ?: run {
                        Picasso.get().cancelRequest(itemView.findViewById<ImageView>(R.id.cityImage))
                        itemView.findViewById<ImageView>(R.id.cityImage).setImageDrawable(null)
                    }
                }
            } else {
                itemView.findViewById<ImageView>(R.id.cityImage).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.cityImagePlaceholder).visibility = View.VISIBLE
                // item.color must be a string that Color.parseColor accepts, such as "#RRGGBB"; a
                // null color falls back to the fixed gray.
                itemView.findViewById<TextView>(R.id.cityImagePlaceholder).background.setColorFilter(
                        Color.parseColor(item.color ?: "#535154"),
                        PorterDuff.Mode.SRC_OVER
                )
                // Shows at most the first three characters: "Rome" shows "Rom".
                itemView.findViewById<TextView>(R.id.cityImagePlaceholder).text =
                        item.nameOr(itemView.context.getString(R.string.all_cities)).take(3)
            }

            // Replaces the listener from the previous bind, so a tap reports this row's City.
            itemView.setOnClickListener { onTapCity(item) }

            // The selection mark is always hidden in this list.
            itemView.findViewById<ImageView>(R.id.iv_selected).visibility = View.GONE
        }
    }

    /**
     * size is stored apart from data and only controls header title visibility;
     * notifyDataSetChanged redraws every row, the header included.
     */
    fun swapData(data: List<City>, size: Int) {
        this.data = data
        this.size = size
        notifyDataSetChanged()
    }
}
