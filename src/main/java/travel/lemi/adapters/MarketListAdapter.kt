/*
 * Shows a vertical list of market sections, each row a title, an optional colored badge and a
 * horizontal nested list of coupons, products or businesses. The host passes in three click
 * callbacks and feeds data through swapList. onBindViewHolder picks the bind overload by the
 * section's runtime type, and each bind builds a fresh child adapter that gets the callbacks, the
 * gems flag and the section's data and appearance. The gems flag and the stored location are read
 * at bind time, so changes reach the nested lists only when rows are rebound.
 */
package travel.lemi.adapters

import android.annotation.SuppressLint
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_market_list.view.*
import travel.lemi.R
import travel.lemi.models.MarketBusinessesSection
import travel.lemi.models.MarketCoupon
import travel.lemi.models.MarketCouponSection
import travel.lemi.models.MarketProductSection

class MarketListAdapter(
    private val onCouponClick: (MarketCoupon) -> Unit,
    private val onBusinessClick: (id: String, location: String) -> Unit,
    private val onProductClick: (String) -> Unit
)
    : RecyclerView.Adapter<MarketListAdapter.ViewHolder>() {
    /**
     * Holds mixed section objects; only the three market section types draw anything, and any
     * other element binds nothing.
     */
    private var sections    : List<Any> = mutableListOf()
    /**
     * Passed only to business rows, and read when they are bound.
     */
    private var mLocation   : Location? = null

    /**
     * Read at bind time and copied into each new child adapter; setting it directly redraws
     * nothing, unlike swapList and swapToggleList.
     */
    var displayAmountsInGems = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every view type inflates the same row layout; only the bind differs.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.row_market_list, parent, false))
    }

    override fun getItemCount(): Int { return sections.size }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val section = sections[position]
        when (section) {
            is MarketProductSection -> holder.bind(section)
            is MarketCouponSection -> holder.bind(section)
            is MarketBusinessesSection -> holder.bind(section)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val section = sections[position]
        // These numbers only keep the section kinds in separate recycling pools, and nothing here
        // branches on them; a coupon section at position 0, for example, yields 2.
        return when (section) {
            is MarketProductSection -> 1
            is MarketCouponSection -> 2
            is MarketBusinessesSection -> 3
            else -> 0
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun swapList(sections  : List<Any>, displayAmountsInGems: Boolean){
        this.sections               = sections
        this.displayAmountsInGems   = displayAmountsInGems
        // A full redraw is needed because every row rebuilds its child adapter with the new flag.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun swapToggleList(displayAmountsInGems  : Boolean){
        this.displayAmountsInGems  = displayAmountsInGems
        // Rows are rebound with the same sections, so each nested list is rebuilt to show amounts
        // with the new setting.
        notifyDataSetChanged()
    }

    fun myLocation(mLocation: Location?) {
        // There is no notify call, so business rows already on screen keep the old location until
        // rebound; call this before swapList to have it used at once.
        this.mLocation = mLocation
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(section: MarketCouponSection) = with(itemView) {
            title.text = section.name
            // Reset to visible first, since a recycled holder may still carry GONE from a section
            // with no known badge color.
            imgBlob.visibility = View.VISIBLE
            if (section.blob.equals("yellow", true)) {
                imgBlob.setImageResource(R.drawable.ic_yellow_market)
            } else if (section.blob.equals("green", true)) {
                imgBlob.setImageResource(R.drawable.ic_green_market)
            } else if (section.blob.equals("purple", true)) {
                imgBlob.setImageResource(R.drawable.ic_purple_market)
            } else {
                imgBlob.visibility = View.GONE
            }
            // A new layout manager and child adapter are made on every bind, so the nested scroll
            // position is not kept across rebinds.
            rv.layoutManager = LinearLayoutManager(
                itemView.context,
                RecyclerView.HORIZONTAL,
                false
            )
            val adapter = MarketCouponsAdapter(onCouponClick, onBusinessClick, displayAmountsInGems)
            rv.adapter = adapter
            // The section's appearance value is passed along unchanged; how it is used is up to
            // the child adapter.
            adapter.swapList(section.data, section.appearance)
        }

        fun bind(section: MarketProductSection) = with(itemView) {
            title.text = section.name
            imgBlob.visibility = View.VISIBLE
            // Like the other two binds, this match ignores letter case, so "Green" shows the badge
            // here as it does for coupons and businesses.
            when {
                section.blob.equals("purple", true) -> imgBlob.setImageResource(R.drawable.ic_purple_market)
                section.blob.equals("green", true) -> imgBlob.setImageResource(R.drawable.ic_green_market)
                section.blob.equals("yellow", true) -> imgBlob.setImageResource(R.drawable.ic_yellow_market)
                else -> imgBlob.visibility = View.GONE
            }
            rv.layoutManager = LinearLayoutManager(
                itemView.context,
                RecyclerView.HORIZONTAL,
                false
            )
            val adapter = MarketProductsAdapter(onProductClick, onBusinessClick, displayAmountsInGems)
            rv.adapter = adapter

            adapter.swapList(section.data, section.appearance)
        }

        fun bind(section: MarketBusinessesSection) = with(itemView) {
            title.text = section.name
            imgBlob.visibility = View.VISIBLE
            if (section.blob.equals("yellow", true)) {
                imgBlob.setImageResource(R.drawable.ic_yellow_market)
            } else if (section.blob.equals("green", true)) {
                imgBlob.setImageResource(R.drawable.ic_green_market)
            } else if (section.blob.equals("purple", true)) {
                imgBlob.setImageResource(R.drawable.ic_purple_market)
            } else {
                imgBlob.visibility = View.GONE
            }
            rv.layoutManager = LinearLayoutManager(
                itemView.context,
                RecyclerView.HORIZONTAL,
                false
            )
            // Business rows get the coupon and business callbacks; the product callback is used
            // only by product rows.
            val adapter = MarketBusinessesAdapter(onCouponClick, onBusinessClick, displayAmountsInGems)
            rv.adapter = adapter
            adapter.swapList(section.data, section.appearance)
            // Set after swapList, with the location current at bind time; a null location is
            // passed through as is.
            adapter.myLocation(mLocation)
        }
    }
}
