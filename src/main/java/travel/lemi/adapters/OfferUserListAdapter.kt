/*
 * Turns a list of OfferUser records into offer cards in a RecyclerView, all inflated from one row
 * layout and filled by OfferUserListHolder.bind. Callers replace the whole list through swapData,
 * and onBindViewHolder passes each holder its item and position. bind works out the struck-through
 * original price, discount percentage, remaining-stock notice and price label from the item's
 * prices and counts. It loads resized images through Temple and sets a click that reports the
 * offer id and position.
 */
package travel.lemi.adapters

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.net.URLEncoder
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.row_offer_list_sections.view.*
import travel.lemi.R
import travel.lemi.models.OfferUser
import travel.lemi.util.FormattedAmount
import travel.lemi.util.Temple

/**
 * onClick receives the tapped offer's _id and the adapter position captured when the row was last
 * bound.
 */
class OfferUserListAdapter(
        private val onClick: (String, Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until the first swapData call.
     */
    private var items = listOf<OfferUser>()

    companion object {
        const val TYPE_ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_offer_list_sections, parent, false)
        return OfferUserListHolder(view)
    }

    /**
     * Stores the given list as is and redraws every row, since no diff is computed.
     */
    fun swapData(offerUser: List<OfferUser>) {
        items = offerUser
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OfferUserListHolder -> holder.bind(items[position], position)
        }
    }

    inner class OfferUserListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: OfferUser, position: Int) {
            itemView.titleOffer.text = item.card.name
            // Truncated to whole units for the zero checks below, so a price of 0.5 counts as 0
            // there.
            val origPrice = item.originalPrice.toInt()
            val finalPrice = item.price.toInt()
            itemView.coupon_original_amountOffer.text = FormattedAmount.formatCurrency(item.currency, item.originalPrice)
            itemView.coupon_original_amountOffer.paintFlags = itemView.coupon_original_amountOffer.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            itemView.coupon_original_amountOffer.visibility = if (item.originalPrice == item.price) View.GONE else View.VISIBLE
            itemView.nameOffer.text = item.name
            itemView.descOffer.text = item.longDescription
            val sponsored = item.sponsored
            itemView.sponsoredOffer.visibility = if (sponsored) View.VISIBLE else View.GONE
            // A max_num of zero or less hides the notice. Otherwise it shows only when fewer than
            // 20 remain: max_num 50 with num_claimed 40 leaves 10, which is shown.
            if (item.max_num > 0) {
                val leftOver = item.max_num - item.num_claimed
                itemView.tv_top_textOffer.visibility = if (leftOver < 20) View.VISIBLE else View.GONE
                itemView.tv_top_textOffer.text = itemView.context.getString(R.string.remaining, leftOver.toString())
            } else {
                itemView.tv_top_textOffer.visibility = View.GONE
            }
            itemView.blobOffer.visibility = if (item.originalPrice == item.price) View.GONE else View.VISIBLE
            // Guards the division: originalPrice 100 and price 75 give 25 / 100 * 100 = 25.0,
            // shown as "25%".
            if (origPrice != 0) {
                val rate = (item.originalPrice - item.price).toDouble() / item.originalPrice * 100
                itemView.percentageOffer.text = "${rate.roundToInt()}%"
            }
            // A price that truncates to 0 shows the special_offer text instead of an amount and
            // hides both the original price and the condition blob.
            if (finalPrice != 0) {
                itemView.coupon_original_amountOffer.visibility = if (item.originalPrice == item.price) View.GONE else View.VISIBLE
                itemView.cond_blobOffer.visibility = if (origPrice == finalPrice) View.GONE else View.VISIBLE
                itemView.coupon_amountOffer.text = FormattedAmount.formatCurrency(item.currency, item.price)
            } else {
                itemView.cond_blobOffer.visibility = View.GONE
                itemView.coupon_original_amountOffer.visibility = View.GONE
                itemView.coupon_amountOffer.text = itemView.context.getString(R.string.special_offer)
            }
            itemView.more_dealsOffer.visibility = View.GONE
            // Only the first picture is used, and its URL is percent-encoded so it can be passed
            // as a query parameter for a 400 by 400 resize. Clearing the drawable when there are
            // no pictures keeps a recycled row from showing another offer's image.
            if (item.pictures?.isNotEmpty() == true) {
                item.pictures!![0].url?.let { url ->
                    val finalURL = "https://images.example/api/v3/resize?width=400&height=400&url=${URLEncoder.encode(url, "utf-8")}"
                    Temple.loadURL(itemView.context, finalURL, itemView.iv_bgOffer)
                }
            } else {
                itemView.iv_bgOffer.setImageDrawable(null)
            }
            item.owner_picture?.url?.let { url ->
                val finalURL = "https://images.example/api/v3/resize?width=400&height=400&url=${
                    URLEncoder.encode(url, "utf-8")}"
                Temple.loadAvatarURL(itemView.avatar_marketOffer, finalURL, itemView.context)
            } ?: Temple.loadAvatarURL(itemView.avatar_marketOffer, item.owner_picture?.url, itemView.context)
            // Set again on every bind so a recycled row reports the current item rather than an
            // earlier one.
            itemView.setOnClickListener {
                onClick(item._id, position)
            }
        }
    }
}
