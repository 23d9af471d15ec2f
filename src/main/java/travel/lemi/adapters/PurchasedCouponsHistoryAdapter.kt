/*
 * Shows a RecyclerView list that mixes date headers and purchase rows from one flat ListElement
 * list. getItemViewType picks HEADER for PurchasedHistoryDate and ITEM for any other element,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a row only when the
 * holder and element types agree. Callers replace the data through setData, which also triggers a
 * full rebind.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.ListElement
import travel.lemi.models.PurchasedHistoryDate
import travel.lemi.models.PurchasedHistoryItem
import travel.lemi.util.formatToCurrency

class PurchasedCouponsHistoryAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type for date header rows; it must differ from ITEM so the two layouts are told apart.
     */
    private var HEADER: Int = 0
    var list: ArrayList<ListElement> = arrayListOf()
    private val ITEM: Int = 1

    /**
     * For a list [date, item, item] this returns 0, 1, 1, giving one header followed by two
     * purchase rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list[position] is PurchasedHistoryDate) HEADER else ITEM
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewItem: RecyclerView.ViewHolder
        viewItem = if (viewType == HEADER) {
            val viewItem =
                LayoutInflater.from(context)
                    .inflate(R.layout.row_purchased_coupons_history_header, parent, false)
            HeaderViewHolder(
                viewItem
            )
        } else {
            val viewsoure = LayoutInflater.from(context)
                .inflate(R.layout.row_purchased_coupons_history, parent, false)
            ItemViewHolder(
                viewsoure
            )
        }

        return viewItem
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Each branch checks both the holder and the element type, so a mismatched pair binds
        // nothing.
        val item = list[position]
        if (holder is ItemViewHolder && item is PurchasedHistoryItem) {
            holder as ItemViewHolder
            // The amount view shows the rate and is visible only for gift coupons; for every other
            // purchase it is hidden.
            holder.item.findViewById<TextView>(R.id.amount).visibility =
                if (item.purchase.isGiftCoupon) View.VISIBLE else View.GONE
            // Gift coupons take their name and address from the card and their price from details;
            // other purchases use the coupon fields, and binding is skipped when the coupon is
            // null.
            if (item.purchase.isGiftCoupon) {
                holder.item.findViewById<TextView>(R.id.name).text = item.purchase.card.name
                holder.item.findViewById<TextView>(R.id.currancy).text =
                    formatToCurrency(
                        item.purchase.details.amount.toString(),
                        item.purchase.details.currency
                    )
                holder.item.findViewById<TextView>(R.id.address).text = item.purchase.card.address
                holder.item.findViewById<TextView>(R.id.amount).text = "" + item.purchase.rate
            } else if (item.purchase.coupon != null) {
                holder.item.findViewById<TextView>(R.id.name).text = item.purchase.coupon.name
                holder.item.findViewById<TextView>(R.id.currancy).text =
                    formatToCurrency(
                        item.purchase.coupon.price.toString(),
                        item.purchase.coupon.currency
                    )
                holder.item.findViewById<TextView>(R.id.address).text =
                    item.purchase.coupon.validity
            }
        }

        if (holder is HeaderViewHolder && item is PurchasedHistoryDate) {
            holder.item.findViewById<TextView>(R.id.tvTitle).text = item.date
        }
    }

    /**
     * Keeps the given list reference itself rather than a copy, and redraws every row, since
     * notifyDataSetChanged carries no change positions.
     */
    fun setData(list: ArrayList<ListElement>) {
        this.list = list
        notifyDataSetChanged()
    }


    class HeaderViewHolder(val item: View) : RecyclerView.ViewHolder(item)
    class ItemViewHolder(val item: View) : RecyclerView.ViewHolder(item)
}
