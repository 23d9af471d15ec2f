/*
 * Shows a list of business locations, one row per Card. Each row has a static map built from the
 * card's coordinates, contact fields that hide when blank, and today's opening hours with a button
 * that expands the full week. The six callbacks given to the constructor are passed into every
 * bind call. Each row's views then call them with the card's own value when tapped. swapData
 * replaces the whole list at once and redraws every row.
 */
package travel.lemi.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.util.Temple

class BusinessLocationsAdapter(
    private val onTapEmail: (String) -> Unit,
    private val onTapMobile: (String) -> Unit,
    private val onTapWebsite: (String) -> Unit,
    private val onTapFacebook: (String) -> Unit,
    private val onTapInstagram: (String) -> Unit,
    private val onViewMap: (Card) -> Unit
) :
    RecyclerView.Adapter<BusinessLocationsAdapter.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until swapData is called.
     */
    private var data = listOf<Card>()

    @SuppressLint("NotifyDataSetChanged")
    fun swapData(data: List<Card>) {
        this.data = data
        // Every visible row is rebound because no per-item diff is computed, which is why the lint
        // warning is suppressed above.
        notifyDataSetChanged()
    }

    // ViewHolder
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            card: Card,
            onTapEmail: (String) -> Unit,
            onTapMobile: (String) -> Unit,
            onTapWebsite: (String) -> Unit,
            onTapFacebook: (String) -> Unit,
            onTapInstagram: (String) -> Unit,
            onViewMap: (Card) -> Unit
        ) {

            // The key is read from string resources on each bind and sent as the key parameter of
            // the Static Maps request below.
            val googleAPIKey = itemView.context.getString(R.string.GoogleAPIKey)
            val point = card.locationOrNull()

            if (point != null)   {
                // The marker colour and the coordinates are separated by %7C, an encoded pipe. For
                // a point at 48.2, 16.37 the marker reads color:0x00cb4a%7C48.2,16.37. The image
                // is requested at 400x225 with scale 2 and zoom 15.
                val urlString = "https://maps.googleapis.com/maps/api/staticmap?markers=color:0x00cb4a%7C${point.latitude},${point.longitude}&zoom=15&size=400x225&key=$googleAPIKey&scale=2"
                Temple.loadURL(itemView.context,
                    urlString,
                    itemView.findViewById<ImageView>(R.id.iv_static_map)
                )
            } else {
                // Rows are recycled, so clearing the image keeps a previous card's map from
                // showing on a card that has no location.
                itemView.findViewById<ImageView>(R.id.iv_static_map).setImageDrawable(null)
            }

            // Online cards hide both the map and the address. Offline cards first make them
            // visible, then the helper hides the address again if it is null or empty.
            if (card.online) {
                itemView.findViewById<CardView>(R.id.cv_map).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_address).visibility = View.GONE
            } else {
                itemView.findViewById<CardView>(R.id.cv_map).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
                fillUpTextButHideIfEmpty(card.address, itemView.findViewById<TextView>(R.id.tv_address))
            }

            fillUpTextButHideIfEmpty(card.phone, itemView.findViewById(R.id.tv_phone))
            fillUpTextButHideIfEmpty(card.email, itemView.findViewById(R.id.tv_email))
            fillUpTextButHideIfEmpty(card.website, itemView.findViewById(R.id.tv_website))
            fillUpTextButHideIfEmpty(card.facebook, itemView.findViewById(R.id.tv_facebook))
            fillUpTextButHideIfEmpty(card.instagram, itemView.findViewById(R.id.tv_instagram))

            val context = itemView.context
            val string = card.openingHoursForTodayAsString(context)
            // A null result becomes an empty string, which hides both the opening TextView and its
            // enclosing openingLayout.
            fillUpTextButHideIfEmpty(string ?: "", itemView.findViewById(R.id.opening), itemView.findViewById(R.id.openingLayout))

            itemView.findViewById<TextView>(R.id.showAllOpeningHoursButton).setOnClickListener {
                // The toggle direction comes from the current visibility. If the list is GONE it
                // is shown and the label becomes show_today; otherwise it is hidden and the label
                // becomes show_all.
                val willShow = itemView.findViewById<LinearLayout>(R.id.openingHoursExpandedLayout).visibility == View.GONE
                itemView.findViewById<LinearLayout>(R.id.openingHoursExpandedLayout).visibility = if (willShow) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                itemView.findViewById<TextView>(R.id.showAllOpeningHoursButton).text = if (willShow) {
                    itemView.context.getString(R.string.show_today)
                } else {
                    itemView.context.getString(R.string.show_all)
                }
            }

            // All seven days are filled on every bind, whether or not the expanded list is
            // showing, so the toggle only has to change visibility.
            itemView.findViewById<TextView>(R.id.openingDay1).text = card.openingHoursForDayWithName("monday", context)
            itemView.findViewById<TextView>(R.id.openingDay2).text = card.openingHoursForDayWithName("tuesday", context)
            itemView.findViewById<TextView>(R.id.openingDay3).text = card.openingHoursForDayWithName("wednesday", context)
            itemView.findViewById<TextView>(R.id.openingDay4).text = card.openingHoursForDayWithName("thursday", context)
            itemView.findViewById<TextView>(R.id.openingDay5).text = card.openingHoursForDayWithName("friday", context)
            itemView.findViewById<TextView>(R.id.openingDay6).text = card.openingHoursForDayWithName("saturday", context)
            itemView.findViewById<TextView>(R.id.openingDay7).text = card.openingHoursForDayWithName("sunday", context)

            // The let only fires for a non-null field. Empty values never reach here because their
            // views were hidden above.
            itemView.findViewById<TextView>(R.id.tv_email).setOnClickListener {
                card.email?.let { it1 -> onTapEmail(it1) } }
            itemView.findViewById<TextView>(R.id.tv_phone).setOnClickListener {
                card.phone?.let { it1 -> onTapMobile(it1) } }
            itemView.findViewById<TextView>(R.id.tv_website).setOnClickListener {
                card.website?.let { it1 -> onTapWebsite(it1) } }
            itemView.findViewById<TextView>(R.id.tv_facebook).setOnClickListener {
                card.facebook?.let { it1 -> onTapFacebook(it1) } }
            itemView.findViewById<TextView>(R.id.tv_instagram).setOnClickListener {
                card.instagram?.let { it1 -> onTapInstagram(it1) } }

            // The whole card is passed, not just its coordinates.
            itemView.findViewById<ImageView>(R.id.iv_static_map).setOnClickListener { onViewMap(card) }
        }

        /**
         * A null or empty text hides the TextView and, when given, the optional surrounding
         * layout. Otherwise both are made visible. A null view is skipped.
         */
        private fun fillUpTextButHideIfEmpty(text: String?, textView: TextView?, layout: ViewGroup? = null) {
            textView?.text = text
            textView?.visibility = if (text.isNullOrEmpty()) { View.GONE } else View.VISIBLE
            layout?.visibility = if (text.isNullOrEmpty()) { View.GONE } else View.VISIBLE
        }
    }

    // Standard overrides
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.business_location_item, parent, false))

    /**
     * ViewHolder is a nested class rather than an inner one, so the adapter's callbacks have to be
     * passed in on every bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int): Unit =
        holder.bind(data[position], onTapEmail, onTapMobile, onTapWebsite, onTapFacebook, onTapInstagram, onViewMap)

    override fun getItemCount() = data.size
}
