/*
 * Lists the tiers of one loyalty card, filling each row with the tier's name, perks, range and
 * progress text. The tier marked current is drawn in the theme colour. Every other tier gets back
 * the text colours and image filter captured from the freshly inflated layout, so recycled rows
 * lose any earlier highlight. The theme colour is stored separately from the list and is read
 * during each bind.
 */
package travel.lemi.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_loyalty_tier_benefits.view.*

import travel.lemi.R
import travel.lemi.models.LoyaltyCardsTier
import travel.lemi.util.colorOpacity
import travel.lemi.util.darkenColor

class LoyaltyTierBenefitsListAdapter: RecyclerView.Adapter<LoyaltyTierBenefitsListAdapter.ViewHolder>() {

    private var items = listOf<LoyaltyCardsTier>()
    /**
     * Parsed with Color.parseColor on every bind of a current tier.
     */
    private var themeColor = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_loyalty_tier_benefits, parent, false)

        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)
    }

    fun swapList(items: List<LoyaltyCardsTier>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * No notify call is made, so rows already bound keep their old colours until they are bound
     * again. Set this before swapList.
     */
    fun themeColor(themeColor: String) {
        this.themeColor = themeColor
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These defaults are captured at holder creation, before any bind recolours the views. The
         * else branch restores them, which undoes a highlight left on a recycled row.
         */
        private val defaultTitleColors = itemView.title.textColors
        private val defaultPerksColors = itemView.perks.textColors
        private val defaultAmountColors = itemView.amount.textColors
        private val defaultRemainAmountColors = itemView.remain_amount.textColors
        private val defaultBackgroundFilter = itemView.iv_backgroud.colorFilter

        fun bind(item: LoyaltyCardsTier, position: Int) {
            itemView.apply {
                title.text = item.name
                perks.text = item.perks
                amount.text = item.range
                remain_amount.text = item.progress

                // The background image is shown only for tiers that carry progress text.
                iv_backgroud.visibility = if (item.progress == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                // The current tier takes the theme colours; other tiers get the layout's own colours back.
                if (item.current){
                    title.setTextColor(Color.parseColor(themeColor))
                    // The perks text is darkened from the theme colour by darkenColor with 0.3f,
                    // so it differs from the other current-tier text.
                    perks.setTextColor(darkenColor(Color.parseColor(themeColor), 0.3f))
                    amount.setTextColor(Color.parseColor(themeColor))
                    remain_amount.setTextColor(Color.parseColor(themeColor))

                    // The image is filtered with the theme colour at 0.2 opacity.
                    iv_backgroud.setColorFilter(Color.parseColor(themeColor.colorOpacity(0.2)))
                } else {
                    title.setTextColor(defaultTitleColors)
                    perks.setTextColor(defaultPerksColors)
                    amount.setTextColor(defaultAmountColors)
                    remain_amount.setTextColor(defaultRemainAmountColors)

                    iv_backgroud.setColorFilter(defaultBackgroundFilter)
                }
            }
        }
    }

}
