/*
 * Fills a RecyclerView with business cards from a market listing: cover image, a chain of category
 * names, address or distance, a follow button and the price of the first coupon. swapList sets the
 * cards and one appearance mode shared by all rows, then redraws them. myLocation sets the user's
 * position, which bind reads for the distance text. Each ViewHolderBusiness records its inflated
 * layout defaults when created and restores or overrides them on every bind, because recycled rows
 * keep whatever the previous card set. Taps leave the adapter only through onCouponClick with a
 * coupon, or onBusinessClick with the owner's id and username.
 */
package travel.lemi.adapters

import android.graphics.Paint
import android.location.Location
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.models.Card
import travel.lemi.models.MarketCoupon
import travel.lemi.util.FormattedAmount
import travel.lemi.util.Temple
import travel.lemi.util.toPx
import travel.lemi.views.FollowButton

/**
 * When displayAmountsInGems is true, coupon prices appear as gem counts; when false, they appear
 * as currency amounts.
 */
class MarketBusinessesAdapter(
    private val onCouponClick: (MarketCoupon) -> Unit,
    private val onBusinessClick: (String,String) -> Unit,
    val displayAmountsInGems: Boolean
) :
    RecyclerView.Adapter<MarketBusinessesAdapter.ViewHolderBusiness>() {
    private var items = listOf<Card>()
    /**
     * One appearance value applies to every row. Only "small" is checked; any other value, null
     * included, gives the default layout.
     */
    private var appearance: String? = null
    fun swapList(items: List<Card>,appearance: String?) {
        this.items = items
        this.appearance = appearance
        // The whole list is redrawn because a change of appearance affects every row, not only the
        // changed items.
        notifyDataSetChanged()
    }

    /**
     * The holder is inner so that bind can read the adapter's items, appearance and mLocation
     * directly.
     */
    inner class ViewHolderBusiness(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * These defaults are captured once, straight after inflation and before any bind changes
         * them. The root's layoutParams exist here because onCreateViewHolder inflates against the
         * parent.
         */
        private val defaultRowParams = itemView.layoutParams
        private val defaultTitleMaxLines = itemView.findViewById<TextView>(R.id.title).maxLines
        private val defaultMediaParams = itemView.findViewById<CardView>(R.id.cvMediaImageMarket).layoutParams
        private val defaultCoverParams = itemView.findViewById<ImageView>(R.id.iv_bg_bussiness).layoutParams
        private val defaultCouponImageParams = itemView.findViewById<CardView>(R.id.card_coupon_image).layoutParams
        private val defaultBuyNowVisibility = itemView.findViewById<Button>(R.id.buy_now).visibility
        private val defaultBuyNowText = itemView.findViewById<Button>(R.id.buy_now).text
        /**
         * bind sets every view the row uses on each call, because a recycled holder still shows
         * the previous card's sizes, texts, visibilities and listeners.
         */
        fun bind(item: Card) {

            val coverPhoto = item.primary_owner?.coverPhoto
            if (coverPhoto != null) {
                Temple.loadPicture(
                    itemView.context,
                    itemView.findViewById<ImageView>(R.id.iv_bg_bussiness), coverPhoto,
                    686, 434
                )
            } else {
                // The old image is cleared so a recycled cover does not show through the theme
                // background. A missing owner or theme falls back to "blue".
                itemView.findViewById<ImageView>(R.id.iv_bg_bussiness).setImageDrawable(null)
                val theme = item.primary_owner?.profile_theme ?: "blue"
                when (theme) {
                    "orange" -> itemView.findViewById<ImageView>(R.id.iv_bg_bussiness)
                        .setBackgroundResource(R.drawable.ic_cover_orange)
                    "yellow" -> itemView.findViewById<ImageView>(R.id.iv_bg_bussiness)
                        .setBackgroundResource(R.drawable.ic_cover_yellow)
                    "blue" -> itemView.findViewById<ImageView>(R.id.iv_bg_bussiness)
                        .setBackgroundResource(R.drawable.ic_cover_blue)
                    "teal" -> itemView.findViewById<ImageView>(R.id.iv_bg_bussiness)
                        .setBackgroundResource(R.drawable.ic_cover_teal)
                }
            }
            // The compact card is 226 dp wide with a 48 dp coupon thumbnail, and it hides the
            // buy-now button. The dp values become pixels through toPx.
            if(appearance == "small"){
                itemView.layoutParams = ConstraintLayout.LayoutParams(226.toPx(), ConstraintLayout.LayoutParams.WRAP_CONTENT)
                itemView.findViewById<TextView>(R.id.title).maxLines = 2
                itemView.findViewById<CardView>(R.id.cvMediaImageMarket).layoutParams = ConstraintLayout.LayoutParams(226.toPx(), 360.toPx())
                itemView.findViewById<ImageView>(R.id.iv_bg_bussiness).layoutParams = ConstraintLayout.LayoutParams(226.toPx(), 143.toPx())
                itemView.findViewById<CardView>(R.id.card_coupon_image).layoutParams = ConstraintLayout.LayoutParams(48.toPx(), 48.toPx())
                val buyNow = itemView.findViewById<Button>(R.id.buy_now)
                buyNow.visibility = View.GONE
                if(items.size == 1){

                    itemView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

                }


            }else{
                // Restoring the captured defaults undoes a compact layout left by an earlier bind,
                // for example after swapList changes appearance.
                itemView.layoutParams = defaultRowParams
                itemView.findViewById<TextView>(R.id.title).maxLines = defaultTitleMaxLines
                itemView.findViewById<CardView>(R.id.cvMediaImageMarket).layoutParams = defaultMediaParams
                itemView.findViewById<ImageView>(R.id.iv_bg_bussiness).layoutParams = defaultCoverParams
                itemView.findViewById<CardView>(R.id.card_coupon_image).layoutParams = defaultCouponImageParams
                itemView.findViewById<Button>(R.id.buy_now).visibility = defaultBuyNowVisibility
            }
            // With exactly one card, in either appearance, the media block becomes full width and
            // 460 dp tall, and the row fills its parent. This replaces the row size set above.
            if(items.size == 1){
                itemView.findViewById<CardView>(R.id.cvMediaImageMarket).layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 460.toPx())

                itemView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)



            }

            itemView.findViewById<TextView>(R.id.name_business).text =
                item.name

            // Each non-null lower category is folded into the text so far through
            // R.string.category. For example, "Food", then "Cafe", then category4 "Bakery" gives
            // category(category("Food","Cafe"),"Bakery"). A null primary starts the chain from "".
            var  category = ""
            category = item.category?.name?: ""
            if(item.categorySecondary != null){
                category = itemView.context.getString(R.string.category,category, item.categorySecondary?.name)

            }
            if(item.category3 != null){

                category = itemView.context.getString(R.string.category,category, item.category3?.name)


            }
            if(item.category4 != null){

                category = itemView.context.getString(R.string.category,category, item.category4?.name)


            }
            if(item.category5 != null){

                category = itemView.context.getString(R.string.category,category, item.category5?.name)


            }

            itemView.findViewById<TextView>(R.id.category).text =
              category

            // Coordinates are read as longitude at index 0 and latitude at index 1, so the list
            // needs at least two entries. A missing location becomes 0,0, which the checks below
            // treat as having no position.
            val locationArray = item.location?.coordinates ?: listOf(0.0,0.0)

            if(mLocation != null){
                itemView.findViewById<TextView>(R.id.distance).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.distance).text =
                    countDistance(locationArray)
                if (item.address != null) {
                    // An empty address is shown as it is, a non-empty one is wrapped in
                    // R.string.address, and a null address clears the text.
                    if (item.address?.isEmpty() == true) {
                        itemView.findViewById<TextView>(R.id.address).text = item.address
                    } else {
                        itemView.findViewById<TextView>(R.id.address).text = itemView.context.getString(R.string.address,item.address)
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.address).text = item.address
                }

            }else{

                itemView.findViewById<TextView>(R.id.distance).visibility = View.GONE
                // Without a user location, the address text is only replaced when the card has
                // one.
                if (item.address != null) {
                    itemView.findViewById<TextView>(R.id.address).text = item.address
                }
            }




            // Cards with any category level show the address and category lines. Cards with none
            // show only the full-address line.
            if (item.category != null || item.categorySecondary != null || item.category3 != null || item.category4 != null || item.category5 != null) {
                itemView.findViewById<TextView>(R.id.tvFulladdress).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.address).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.category).visibility = View.VISIBLE
                // At 0,0 the distance line shows the nearest city name instead. Its visibility was
                // decided above, so the city name appears only when the user's location is known.
                if(locationArray[0] == 0.0 && locationArray[1] == 0.0){
                    itemView.findViewById<TextView>(R.id.distance).text = item.nearestCityName
                }

            } else {
                // The full-address line prefers a non-empty address and otherwise shows the
                // nearest city name.
                if (item.address?.isNotEmpty() == true ) {
                    itemView.findViewById<TextView>(R.id.tvFulladdress).text = item.address
                }else{
                    itemView.findViewById<TextView>(R.id.tvFulladdress).text = item.nearestCityName
                }
                if(locationArray[0] == 0.0 && locationArray[1] == 0.0){
                    itemView.findViewById<TextView>(R.id.distance).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tvFulladdress).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.address).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.category).visibility = View.GONE

            }

            // A null verified flag leaves the badge as the last bind set it.
            if (item.verified != null) {
                itemView.findViewById<ImageView>(R.id.verified).visibility =
                    if (item.verified == true) View.VISIBLE else View.GONE
            }
            val coupons = item.coupons ?: emptyList()

        // Cards with coupons show the coupon group; cards without coupons show the follow group in
        // its place.
        if(coupons.isNotEmpty()){
            itemView.findViewById<Group>(R.id.coupon_available).visibility = View.VISIBLE
            itemView.findViewById<Group>(R.id.follow).visibility = View.GONE


        }else{
            itemView.findViewById<Group>(R.id.coupon_available).visibility = View.GONE
            itemView.findViewById<Group>(R.id.follow).visibility = View.VISIBLE
        }
            // The label is reset to the follow text on every bind and switched below when the
            // owner is already followed.
            itemView.findViewById<TextView>(R.id.tv_couponName).text = itemView.context.getString(R.string.follow_coupons,item.name)



            if(item.primary_owner != null){
                // followState is assumed to map the owner's friendship to a FollowButton state.
                // The same call restores the button on ACTION_CANCEL.
                var state = item.primary_owner!!.followState()

                itemView.findViewById<FollowButton>(R.id.followMarket).setState(state)

                    itemView.findViewById<FollowButton>(R.id.followMarket)
                        .setOnTouchListener(View.OnTouchListener { view, event ->
                            when (event.action) {
                                // Pressing down gives the button a pressed look: green background
                                // and green800 text.
                                MotionEvent.ACTION_DOWN -> itemView.findViewById<FollowButton>(R.id.followMarket)
                                    .setBackgroundResource(R.drawable.active_green_button_22dp_corners)
                                    .also {
                                        itemView.findViewById<FollowButton>(R.id.followMarket)
                                            .setTextColor(
                                                ContextCompat.getColor(
                                                    itemView.context,
                                                    R.color.green800
                                                )
                                            )
                                    }
                                MotionEvent.ACTION_CANCEL ->  itemView.findViewById<FollowButton>(R.id.followMarket).setState(item.primary_owner!!.followState())

                            }
                            // Returning false leaves the event unconsumed, so the button's own
                            // click handling still runs.
                            false
                        })


                itemView.findViewById<FollowButton>(R.id.followMarket).setUsername(item.primary_owner?.username.toString())
                // The cast requires the row's context to be MainActivity and throws
                // ClassCastException otherwise. The tap toggles friendship on the item itself:
                // "NONE" becomes "OUTGOING", and any other value becomes "NONE". A later bind
                // therefore shows the new state.
                itemView.findViewById<FollowButton>(R.id.followMarket).setAdditionalListener {
                    (itemView.context as MainActivity).didTapFollowUser =   true

                    if(item.primary_owner?.friendship == "NONE"){
                        itemView.findViewById<TextView>(R.id.tv_couponName).text = itemView.context.getString(R.string.youre_following_coupons,item.name)
                        item.primary_owner?.friendship = "OUTGOING"
                    }else{
                        itemView.findViewById<TextView>(R.id.tv_couponName).text = itemView.context.getString(R.string.follow_coupons,item.name)
                        item.primary_owner?.friendship = "NONE"
                    }
                }

                // The "following" label is restored on bind when the owner is already "OUTGOING".
                if(item.primary_owner?.friendship == "OUTGOING"){
                    itemView.findViewById<TextView>(R.id.tv_couponName).text = itemView.context.getString(R.string.youre_following_coupons,item.name)
                }
            }

            itemView.findViewById<TextView>(R.id.more_deals_business).visibility =
                if (coupons.isNotEmpty()) View.VISIBLE else View.GONE


            // Only the first coupon is shown. Its name, price and picture fill the coupon area.
            if (coupons.isNotEmpty())

            {
                val coupon = coupons[0]
                itemView.findViewById<TextView>(R.id.title).text = coupon.name

                // OR-ing the strike-through flag is idempotent, so rebinding the same view never
                // stacks or removes it.
                itemView.findViewById<TextView>(R.id.coupon_original_amount_business).paintFlags = itemView.findViewById<TextView>(R.id.coupon_original_amount_business).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                // The button text is reset to the default first, because an earlier free coupon on
                // this holder may have changed it to the claim text.
                itemView.findViewById<Button>(R.id.buy_now).text = defaultBuyNowText
                if(!displayAmountsInGems){
                    itemView.findViewById<LinearLayout>(R.id.ll_gems).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.coupon_amount_business).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.coupon_original_amount_business).visibility = View.VISIBLE
                    // A price of exactly 0 marks a free coupon: no struck-through original, a
                    // claim button and the special-offer text.
                    if(coupon.price == 0f) {
                        itemView.findViewById<TextView>(R.id.coupon_original_amount_business).visibility = View.GONE
                        itemView.findViewById<Button>(R.id.buy_now).text = itemView.context.getString(R.string.claim)
                        itemView.findViewById<TextView>(R.id.coupon_amount_business).text =  itemView.context.getString(R.string.special_offer)

                    }else{
                        // The original price is struck through only when it differs. For example,
                        // currency "EUR", original 20.0 and price 15.0 show "EUR 20.0" crossed out
                        // next to "EUR 15.0".
                        if(coupon.originalPrice != coupon.price){
                            itemView.findViewById<TextView>(R.id.coupon_original_amount_business).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.coupon_original_amount_business).text = coupon.currency + " " + coupon.originalPrice

                        }else{
                            itemView.findViewById<TextView>(R.id.coupon_original_amount_business).visibility = View.GONE
                        }
                        itemView.findViewById<TextView>(R.id.coupon_amount_business).text = coupon.currency + " " +coupon.price
                        itemView.findViewById<TextView>(R.id.coupon_amount_business).visibility = View.VISIBLE
                    }
                }else{
                    // With gems, 0 needed is treated as free, the same as price 0 in the currency
                    // branch.
                    if(coupon.gemsNeeded == 0){
                        itemView.findViewById<TextView>(R.id.coupon_original_amount_business).visibility = View.GONE
                        itemView.findViewById<LinearLayout>(R.id.ll_gems).visibility = View.GONE
                        itemView.findViewById<Button>(R.id.buy_now).text = itemView.context.getString(R.string.claim)
                        itemView.findViewById<TextView>(R.id.coupon_amount_business).text =  itemView.context.getString(R.string.special_offer)


                    }else{
                        itemView.findViewById<LinearLayout>(R.id.ll_gems).visibility = View.VISIBLE
                        // INVISIBLE rather than GONE keeps the space of the price texts, so the
                        // row layout does not shift when the gem count replaces them.
                        itemView.findViewById<TextView>(R.id.coupon_amount_business).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.coupon_original_amount_business).visibility = View.INVISIBLE


                        itemView.findViewById<TextView>(R.id.tv_gems).text = FormattedAmount.formatWithCommas(coupon.gemsNeeded)
                    }

                }
                itemView.findViewById<TextView>(R.id.more_deals_business).visibility =
                    if (coupons.size > 0) View.VISIBLE else View.GONE
                // more_deals decides both the link text and, below, where a tap on it leads.
                if (coupon.more_deals) {
                    itemView.findViewById<TextView>(R.id.more_deals_business).text =
                        itemView.context.getString(R.string.more_deals_available)
                } else {
                    itemView.findViewById<TextView>(R.id.more_deals_business).text =
                        itemView.context.getString(R.string.view_deal)
                }



                itemView.findViewById<Button>(R.id.buy_now).setOnClickListener {
                    onCouponClick(coupon)
                }


                // With more deals, the tap opens the business, using empty strings when the owner
                // is missing; otherwise it opens this coupon.
                itemView.findViewById<TextView>(R.id.more_deals_business).setOnClickListener {
                    if (coupon.more_deals) {
                        val id = item.primary_owner?._id ?: ""
                        val username = item.primary_owner?.username ?: ""
                        onBusinessClick(id,username)
                    } else {
                        onCouponClick(coupon)
                    }
                }
                val mediaContainer = itemView.findViewById<ConstraintLayout>(R.id.consGroup)
                mediaContainer.setOnClickListener {
                    onCouponClick(coupon)
                }

                // The coupon image loads only from the first picture URL, and only when the list
                // has entries.
                if (coupon.pictures?.isNotEmpty() == true) {
                    val URL = coupon.pictures?.firstOrNull()
                    if (URL != null) {
                        Temple.loadPicture(
                            itemView.context,
                            itemView.findViewById<ImageView>(R.id.coupon_image), URL,
                            140, 140
                        )
                    }
                }
            }

            // A tap anywhere else on the row opens the business. Missing owner fields are passed
            // as empty strings.
            itemView.setOnClickListener {
                val id = item.primary_owner?._id ?: ""
                val username = item.primary_owner?.username ?: ""
                onBusinessClick(id,username)
            }

        }
    }

    /**
     * Inflating with the parent and attachToRoot false gives the root its layoutParams, which the
     * holder captures as defaults, and leaves attaching the view to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBusiness {
        return ViewHolderBusiness(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_market_list_sections_business, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: ViewHolderBusiness,
        position: Int
    ) {
        holder.bind(items[position])
    }

    /**
     * myLocation triggers no refresh, so only rows bound after the call use the new position.
     */
    private var mLocation: Location? = null
    fun myLocation(mLocation: Location?) {
        this.mLocation = mLocation
    }

    /**
     * Returns the straight-line distance from the user to the card's location, formatted by
     * formatDistance. distanceTo gives metres, so dividing by 1000 gives km; for example, 2500 m
     * gives 2.5 and "2.5km away". bind only calls this when mLocation is set; otherwise the result
     * would be "0m away".
     */
    private fun countDistance(arrayOfLocation: List<Double>) : String{
        val secondLocation = Location("gps")
        secondLocation.longitude = arrayOfLocation[0]
        secondLocation.latitude = arrayOfLocation[1]

        if(mLocation == null) return formatDistance(0f)
        return formatDistance(
            mLocation?.distanceTo(secondLocation)?.div(
                1000
            ) ?: 0f
        ) //in km
    }
    /**
     * Above 10 km the distance is whole kilometres (12.4 gives "12km away"). Above 1 km it has one
     * decimal (2.5 gives "2.5km away"). Otherwise it is metres (0.35 gives "350m away"). Exactly
     * 10 gives "10.0km away" and exactly 1 gives "1000m away". String.format uses the default
     * locale, so the decimal separator can be a comma.
     */
    private fun formatDistance(km: Float): String {
        val result: String
        if (km > 10) {
            result = String.format("%.0f", km) + "km away"
        } else if (km > 1) {
            result = String.format("%.1f", km) + "km away"
        } else {
            val meters = km * 1000
            result = String.format("%.0f", meters) + "m away"
        }
        return result
    }
}
