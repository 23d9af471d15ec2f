/*
 * Fills a RecyclerView with market coupon cards, one row layout per coupon, and passes taps back
 * to the caller through two callbacks. swapList replaces the list and an appearance flag together
 * and triggers a full rebind. Each ViewHolder reads both values from the outer adapter at bind
 * time, so a row's size depends on the current list length as well as on its coupon. Pricing shows
 * either a gem cost or a currency amount, and displayAmountsInGems picks the mode once for the
 * whole adapter.
 */
package travel.lemi.adapters

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import java.net.URLEncoder

import kotlin.math.roundToInt

import travel.lemi.R
import travel.lemi.models.MarketCoupon
import travel.lemi.util.FormattedAmount
import travel.lemi.util.Temple
import travel.lemi.util.toPx

/**
 * onCouponClick receives the whole coupon. onBusinessClick receives the owner id and then the
 * username, with empty strings passed when either is null. displayAmountsInGems is fixed at
 * construction, so changing the pricing mode needs a new adapter.
 */
class MarketCouponsAdapter(private val onCouponClick: (MarketCoupon) -> Unit, private val onBusinessClick: (String, String) -> Unit, val displayAmountsInGems: Boolean) : RecyclerView.Adapter<MarketCouponsAdapter.ViewHolderCoupons>() {

    /**
     * Only swapList replaces this list, and nothing changes it in place. getItemCount and bind
     * both read it.
     */
    private var items: List<MarketCoupon> = emptyList()
    /**
     * Only the value "small" changes the layout. Null or any other value keeps the default sizing.
     */
    private var appearance: String? = null

    /**
     * Both fields are set before notifyDataSetChanged, so every rebind sees the new list and
     * appearance together. There is no diffing, so every visible row is rebound.
     */
    fun swapList(items: List<MarketCoupon>, appearance: String?) {
        this.items = items
        this.appearance = appearance
        this.notifyDataSetChanged()
    }

    /**
     * Every row uses the same layout, and viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCoupons {
        return ViewHolderCoupons(LayoutInflater.from(parent.context).inflate(R.layout.row_market_list_sections_coupons, parent, false))
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: ViewHolderCoupons, position: Int) {
        holder.bind(this.items[position])
    }

    inner class ViewHolderCoupons(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holders are recycled, so every view that varies per coupon must be set on each call.
         * Several price views get a visibility early on, and the gem or currency branch below then
         * overwrites it. That later branch decides the final state.
         */
        fun bind(coupon: MarketCoupon) {
            with(itemView) {
                // equals on a nullable String returns false for null, so a missing appearance
                // keeps the normal size.
                val needReduce: Boolean = this@MarketCouponsAdapter.appearance.equals("small")
                findViewById<TextView>(R.id.title).text = coupon.card.name
                val originalPrice = coupon.originalPrice
                val price = coupon.price
                if (needReduce) {
                    // In small mode the row and the media card get a fixed width of 226 passed
                    // through toPx, and the media card is 345 tall.
                    this.layoutParams = ConstraintLayout.LayoutParams(226.toPx(), ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    findViewById<CardView>(R.id.cvMediaImage).layoutParams = ConstraintLayout.LayoutParams(226.toPx(), 345.toPx())
                    if (this@MarketCouponsAdapter.items.size == 1) {
                        this.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    }
                }

                // A lone coupon stretches to the parent's width. This overrides the fixed small
                // width set above.
                if (this@MarketCouponsAdapter.items.size == 1) {
                    this.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                }

                findViewById<TextView>(R.id.coupon_original_amount).apply {
                    // The strike-through flag is added with or, which keeps the other paint flags.
                    // Repeated binds leave it set.
                    this.paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
                findViewById<TextView>(R.id.coupon_original_amount).visibility = if (coupon.originalPrice != coupon.price) View.VISIBLE else View.GONE // if both the same we don't need them to show both
                findViewById<TextView>(R.id.coupon_original_amount).text = FormattedAmount.formatCurrency(coupon.currency, coupon.originalPrice)

                findViewById<TextView>(R.id.name).text = coupon.name
                findViewById<TextView>(R.id.desc).text = coupon.longDescription

                val isSponsored = coupon.sponsored
                findViewById<TextView>(R.id.sponsored).visibility = if (isSponsored) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.group_exclusive).visibility = View.GONE
                findViewById<TextView>(R.id.tv_top_text).visibility = View.GONE
                // Both labels are hidden first, so a recycled row does not keep the previous
                // coupon's label. A secret coupon shows only the exclusive label. A max_num of 0
                // or less shows no remaining count.
                if (coupon.secret == true) {
                    findViewById<TextView>(R.id.group_exclusive).visibility = View.VISIBLE
                } else if (coupon.max_num > 0) {
                    // For example, max_num 100 and num_claimed 85 give 15. That is under 20, so
                    // "15" remaining is shown. With 30 remaining the label is hidden, though its
                    // text is still set.
                    val remaining = coupon.max_num - coupon.num_claimed
                    findViewById<TextView>(R.id.tv_top_text).visibility = if (remaining < 20) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.tv_top_text).text = this.context.getString(R.string.remaining, remaining.toString())
                }
                findViewById<Group>(R.id.blob).visibility = if (coupon.originalPrice != coupon.price) View.VISIBLE else View.GONE
                if (originalPrice > 0f && price > 0f) {
                    // The discount is measured against the original price. An original of 50 and a
                    // price of 35 give 15 / 50 * 100 = 30, shown as "30%". The guard above keeps
                    // originalPrice from being zero here.
                    val percentage: Double = (coupon.originalPrice - coupon.price).toDouble() / coupon.originalPrice * 100
                    findViewById<TextView>(R.id.percentage).text = "${percentage.roundToInt()}%"
                }

                // In gem mode, a coupon needing zero gems shows the special offer text instead of
                // any price.
                if (displayAmountsInGems) {
                    if (coupon.gemsNeeded == 0) {
                        findViewById<TextView>(R.id.coupon_amount).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_gems_coupons).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cond_blob).visibility = View.GONE
                        findViewById<TextView>(R.id.coupon_original_amount).visibility = View.GONE
                        findViewById<TextView>(R.id.coupon_amount).text = this.context.getString(R.string.special_offer)
                    } else {
                        findViewById<LinearLayout>(R.id.ll_gems_coupons).visibility = View.VISIBLE
                        // INVISIBLE, unlike GONE, keeps the space of the price views, so the card
                        // keeps its height while the gem cost is shown.
                        findViewById<ConstraintLayout>(R.id.cond_blob).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.coupon_original_amount).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.coupon_amount).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tv_gems_coupons).text = FormattedAmount.formatWithCommas(coupon.gemsNeeded)
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_gems_coupons).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cond_blob).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.coupon_original_amount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.coupon_amount).visibility = View.VISIBLE
                    // In currency mode, a positive price shows the formatted amount. The
                    // strike-through and discount views are hidden when the original price equals
                    // the price. A zero or negative price shows the special offer text instead.
                    when (price > 0f) {
                        true -> {
                            findViewById<TextView>(R.id.coupon_original_amount).visibility = if (originalPrice == price) View.GONE else View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.cond_blob).visibility = if (originalPrice == price) View.GONE else View.VISIBLE
                            findViewById<TextView>(R.id.coupon_amount).text = FormattedAmount.formatCurrency(coupon.currency, coupon.price)
                        }

                        false -> {
                            findViewById<ConstraintLayout>(R.id.cond_blob).visibility = View.GONE
                            findViewById<TextView>(R.id.coupon_original_amount).visibility = View.GONE
                            findViewById<TextView>(R.id.coupon_amount).text = this.context.getString(R.string.special_offer)
                        }
                    }
                }
                // Both the label of more_deals and what tapping it does follow the coupon's
                // more_deals flag; see the listener below.
                if (coupon.more_deals) {
                    findViewById<TextView>(R.id.more_deals).text = context.getString(R.string.more_deals_available)
                } else {
                    findViewById<TextView>(R.id.more_deals).text = context.getString(R.string.view_deal)
                }
                // Set images
                val avatarURL = coupon.owner_picture?.url
                // Only the first picture is used as the cover. A null or empty list hides the
                // image.
                val coverPicture = coupon.pictures?.firstOrNull()
                if (coverPicture != null) {
                    findViewById<ImageView>(R.id.iv_bg).visibility = View.VISIBLE
                    Temple.loadPicture(this.context, findViewById<ImageView>(R.id.iv_bg), coverPicture, 452, 286)
                } else {
                    findViewById<ImageView>(R.id.iv_bg).visibility = View.GONE
                }

                if (avatarURL == null) {
                    Temple.loadAvatarURL(findViewById<ImageView>(R.id.avatar_market), avatarURL, this.context)
                } else {
                    // A non-null avatar URL is encoded as UTF-8 and passed as a query parameter to
                    // a resize endpoint that asks for 140 by 140.
                    val resizeUrl: String = "https://images.example/api/v3/resize?width=140&height=140&url=${URLEncoder.encode(avatarURL,"utf-8")}"
                    Temple.loadAvatarURL(findViewById<ImageView>(R.id.avatar_market), resizeUrl, this.context)
                }
                // Listeners are set again on every bind, so each one captures the current coupon
                // and not one from an earlier bind of this holder.
                this.setOnClickListener {
                    onCouponClick(coupon)
                }
                findViewById<LinearLayout>(R.id.ll_profileMarket).setOnClickListener {
                    onBusinessClick.invoke(coupon.owner_id ?: "", coupon.owner_username ?: "")
                }
                findViewById<TextView>(R.id.title).setOnClickListener {
                    onBusinessClick.invoke(coupon.owner_id ?: "", coupon.owner_username ?: "")
                }
                // When more deals exist, the tap goes to the owner's page. Otherwise it opens this
                // coupon, matching the label chosen above.
                findViewById<TextView>(R.id.more_deals).setOnClickListener {
                    if (coupon.more_deals) {
                        onBusinessClick.invoke(coupon.owner_id ?: "", coupon.owner_username ?: "")
                    } else {
                        onCouponClick(coupon)
                    }
                }
            }
        }
    }
}
