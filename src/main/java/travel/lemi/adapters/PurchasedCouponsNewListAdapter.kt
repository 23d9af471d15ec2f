/*
 * Shows a list of purchased coupons as rows, each with prices, a discount, a picture, the owner's
 * avatar and an expiry line. The caller passes a PurchasedCouponsList to setData, which replaces
 * the shown list and redraws every row. onBindViewHolder then hands each purchase and its position
 * to RegularViewHolder.bind, which styles the row in one of two ways. A live coupon gets full
 * colours and a use-now button that calls onTapOfferCoupon, while an expired or used one is greyed
 * out and gets a remove button that calls onTapRemove. Rows whose purchase has no coupon keep
 * their earlier content, apart from the top-row back shape.
 */
package travel.lemi.adapters

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_purchased_new_list.view.*

import kotlin.math.roundToInt

import travel.lemi.R
import travel.lemi.models.Purchase
import travel.lemi.models.PurchasedCouponsList
import travel.lemi.util.FormattedAmount
import travel.lemi.util.Temple
import travel.lemi.util.getDateDifference
import travel.lemi.util.getMMMMDDYYYY

/**
 * onTapOfferCoupon receives the purchase when a live row or its use-now button is tapped, and
 * onTapRemove receives it when the remove button of an expired or used row is tapped.
 */
class PurchasedCouponsNewListAdapter(private val onTapOfferCoupon:(coupon: Purchase)->Unit,
                                     private val onTapRemove:(coupon: Purchase)->Unit):
        RecyclerView.Adapter<PurchasedCouponsNewListAdapter.RegularViewHolder>() {


    /**
     * Binding reads this list by index and by size, so replace it through setData, which tells the
     * RecyclerView to redraw.
     */
    var list: PurchasedCouponsList = PurchasedCouponsList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegularViewHolder {
        return RegularViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.row_purchased_new_list, parent, false))
    }

    override fun onBindViewHolder(holder: RegularViewHolder, position: Int) {
        holder.bind(list[position], position)
    }

    override fun getItemCount(): Int = list.size

    fun setData(list: PurchasedCouponsList) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class RegularViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Returns null when the purchase has no coupon to show.
        fun bind(purchase: Purchase, position: Int): Unit? {
            // Only the first row shows the back shape, and setting GONE for every other row clears
            // it from a recycled view that once sat at position 0.
            itemView.ic_shape_back.visibility = if(position == 0) View.VISIBLE else View.GONE
            return purchase.coupon?.let { coupon ->
                itemView.name.text = coupon.name
                itemView.desc.text = coupon.longDescription

                // Prices are compared by their truncated whole part, so an original price of 10.99
                // against a price of 10.49 gives 10 and 10, counts as no reduction and hides the
                // struck-through original amount.
                val intAmount = coupon.originalPrice.toInt()
                val intPrice = coupon.price.toInt()
                itemView.coupon_original_amount.text = FormattedAmount.formatCurrency(coupon.currency, coupon.originalPrice)
                itemView.coupon_original_amount.paintFlags = itemView.coupon_original_amount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                itemView.coupon_original_amount.visibility = if (intAmount != intPrice) View.VISIBLE else View.GONE

                val picture = coupon.pictures?.firstOrNull()
                if(picture != null) {
                    itemView.iv_bg.visibility = View.VISIBLE
                    itemView.context?.let { Temple.loadPicture(it, itemView.iv_bg, picture, 1080, 374) }
                } else {
                    itemView.iv_bg.visibility = View.GONE
                }

                itemView.context?.let { Temple.loadAvatar(itemView.avatar, coupon.owner_picture, it) }

                // When the price's whole part is 0, as with 0.50, the row shows the special-offer
                // text with no original price or discount blob. Otherwise the blob appears only
                // when the two whole parts differ.
                if(intPrice != 0) {
                    itemView.coupon_original_amount.visibility = if (intAmount != intPrice) View.VISIBLE else View.GONE
                    itemView.cond_blob.visibility = if (intAmount == intPrice ) View.GONE else View.VISIBLE
                    itemView.coupon_amount.text = FormattedAmount.formatCurrency(coupon.currency, coupon.price)

                } else {
                    itemView.cond_blob.visibility = View.GONE
                    itemView.coupon_original_amount.visibility = View.GONE
                    itemView.coupon_amount.text = itemView.context.getString(R.string.special_offer)
                }

                // Requiring both whole parts to be nonzero keeps the division off a zero original
                // price. For example, an original price of 20 and a price of 15 give (5 / 20) *
                // 100 = 25, shown as 25%.
                if(intAmount != 0 && intPrice != 0) {
                    val discount = ((coupon.originalPrice - coupon.price) / coupon.originalPrice) * 100
                    itemView.percentage.text = discount.roundToInt().toString() + "%"
                }
                itemView.title.text = coupon.card?.name
                if (coupon.expiry != null) {
                    val days = getDateDifference(coupon.expiry)
                    val mmddyy = getMMMMDDYYYY(coupon.expiry)
                    // An expiry seven or fewer days away gets an orange countdown, where 0 reads
                    // as today and 1 uses the singular. Later dates show the formatted date in
                    // grey.
                    if(days <= 7) {
                        if (days == 0L) {
                            itemView.date.text = "Expires today"
                        } else if (days == 1L) {
                            itemView.date.text = "Expires in " + days + " day"
                        } else {
                            itemView.date.text = "Expires in " + days + " days"
                        }
                        itemView.date.setTextColor(ContextCompat.getColor(itemView.context, R.color.orange300))
                    } else {
                        itemView.date.text = "Expires on: $mmddyy"
                        itemView.date.setTextColor(ContextCompat.getColor(itemView.context, R.color.space500))
                    }
                } else {
                    itemView.date.text = itemView.context?.getString(R.string.does_not_expire)
                    itemView.date.setTextColor(ContextCompat.getColor(itemView.context, R.color.space500))
                }

                // A missing used flag counts as not used.
                val isUsed = purchase.used ?: false

                // This branch runs after the expiry text is set, so for an expired or used
                // purchase it can overwrite the date with the expired text.
                if (!purchase.expired && !isUsed) {
                    itemView.name.setTextColor(ContextCompat.getColor(itemView.context, R.color.space1000))
                    itemView.coupon_amount.setTextColor(ContextCompat.getColor(itemView.context, R.color.pink500))
                    itemView.coupon_original_amount.setTextColor(ContextCompat.getColor(itemView.context, R.color.space500))
                    itemView.desc.setTextColor(ContextCompat.getColor(itemView.context, R.color.space1000))
                    itemView.percentage.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.white))
                    itemView.off.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.white))
                    itemView.cond_blob.setBackgroundResource(R.drawable.ic_purcha_list)

                    itemView.viewTransparent.visibility = View.GONE
                    itemView.useNowButton.visibility = View.VISIBLE
                    itemView.removeButton.visibility = View.GONE


                    itemView.useNowButton.setOnClickListener {
                        if (itemView.removeButton.visibility != View.VISIBLE)
                            onTapOfferCoupon(purchase)
                    }


                    // A recycled row can keep a click listener from an earlier live binding,
                    // because the greyed branch does not replace it. The removeButton check stops
                    // that listener from firing onTapOfferCoupon once the row shows as expired or
                    // used.
                    itemView.setOnClickListener {
                        if (itemView.removeButton.visibility != View.VISIBLE)
                            onTapOfferCoupon(purchase)
                    }

                } else {

                    itemView.name.setTextColor(ContextCompat.getColor(itemView.context, R.color.space200))
                    itemView.coupon_amount.setTextColor(ContextCompat.getColor(itemView.context, R.color.space200))
                    itemView.coupon_original_amount.setTextColor(ContextCompat.getColor(itemView.context, R.color.space200))
                    itemView.desc.setTextColor(ContextCompat.getColor(itemView.context, R.color.space200))
                    itemView.percentage.setTextColor(ContextCompat.getColor(itemView.context, R.color.space200))
                    itemView.off.setTextColor(ContextCompat.getColor(itemView.context, R.color.space200))
                    itemView.cond_blob.setBackgroundResource(R.drawable.ic_purchased_list_dis)

                    itemView.viewTransparent.visibility = View.VISIBLE
                    itemView.removeButton.visibility = View.VISIBLE
                    itemView.useNowButton.visibility = View.GONE
                    itemView.date.text = itemView.context?.getString(R.string.coupons_expired)
                    itemView.date.setTextColor(ContextCompat.getColor(itemView.context, R.color.space200))
                    // The adapter does not drop the row itself, and the row only changes when the
                    // caller passes new data to setData.
                    itemView.removeButton.setOnClickListener {
                        onTapRemove.invoke(purchase)
                    }
                }
            }
        }
    }
}
