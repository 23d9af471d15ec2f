/*
 * Lists businesses the user has viewed, showing each Card's name, a subtitle, and either the
 * owner's avatar or an initials placeholder. Tapping a row hands its Card to onTab. swapList sets
 * both the items and whether the full list or only its first four entries are shown, then redraws
 * every row.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Temple

class BusinessesViewedListAdapter(val onTab: (Card) -> Unit) :
    RecyclerView.Adapter<BusinessesViewedListAdapter.PlaceListHolder>() {

    private var items: List<Card> = emptyList()
    /**
     * When false, getItemCount caps the visible rows at four.
     */
    private var isViewAll = false
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PlaceListHolder {
        return PlaceListHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_businesses_viewed_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // With 10 items and isViewAll false this returns 4. With 2 items it returns 2.
        return if (isViewAll) items.size else min(items.size,4)
    }

    override fun onBindViewHolder(holder: PlaceListHolder, position: Int) {
        holder.bind(items[position], position)
    }

    fun swapList(items: List<Card>, isViewAll: Boolean) {
        this.items = items
        this.isViewAll = isViewAll
        notifyDataSetChanged()
    }

    /**
     * An inner class, so bind can call the adapter's onTab directly.
     */
    inner class PlaceListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Card, position: Int) {
            itemView.findViewById<TextView>(R.id.tv_Name).text = item.name
            val address = item.address
            val website = item.website
            val subtitle = itemView.findViewById<TextView>(R.id.tv_subtitle)
            // The subtitle uses the address first. Without one it formats the website into
            // online_website, and with neither it shows the plain online string.
            if (!address.isNullOrEmpty()) {
                subtitle.text = address
            } else if (!website.isNullOrEmpty()) {
                subtitle.text = itemView.context.getString(R.string.online_website, website)
            } else {
                subtitle.text = itemView.context.getString(R.string.online)
            }

            // Initials are always set, even when a picture will be shown, so the placeholder is
            // ready whenever it is made visible.
            itemView.findViewById<TextView>(R.id.tv_profile_photo_placeholder)
                .text = PlaceholderTheme.initialsFromName(item.primary_owner?.name)

            val context = itemView.context
            if( context != null) {
                PlaceholderTheme.setPlaceholderTheme(
                    context,
                    itemView.findViewById(R.id.tv_profile_photo_placeholder),
                    item.primary_owner?.profile_theme)
            }

            // Visibility is set in both branches because recycled rows may have the other view
            // showing from a previous item. The avatar is requested at size 96.
            if( item.primary_owner?.picture != null ) {
                Temple.loadAvatar(
                    itemView.findViewById(R.id.img_profile),
                    item.primary_owner?.picture, itemView.context, 96
                )
                itemView.findViewById<TextView>(R.id.tv_profile_photo_placeholder).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_profile).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_profile_photo_placeholder).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.img_profile).visibility = View.GONE
            }

            itemView.setOnClickListener {
                onTab(item)
            }

        }
    }

}
