/*
 * Shows loyalty cards in a RecyclerView, using one of two row layouts (stamps or tiers) chosen
 * from each card's type string. getItemViewType maps the string to a view type. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands the card to that holder's bind.
 * swapList replaces the whole list and redraws every row. Row taps are passed to the two
 * constructor callbacks.
 */
package travel.lemi.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_loyalty_cards_stamps.view.*
import kotlinx.android.synthetic.main.row_loyalty_cards_tiers.view.*

import travel.lemi.R
import travel.lemi.models.LoyaltyCards
import travel.lemi.util.Temple
import travel.lemi.util.colorOpacity

/**
 * Stamps rows report taps through onTapStamp and tiers rows through onTapTier, each passing the
 * card bound to that row.
 */
class LoyaltyCardsAdapter (
    private val onTapStamp: (LoyaltyCards) -> Unit,
    private val onTapTier: (LoyaltyCards) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = listOf<LoyaltyCards>()

    companion object {
        // These view-type numbers link getItemViewType to onCreateViewHolder, so the two
        // when-blocks must use the same constants.
        const val TYPE_STAMPS = 0
        const val TYPE_TIERS = 1

        // Compared with LoyaltyCards.type by exact, case-sensitive string equality.
        const val STAMPS = "stamps"
        const val TIERS = "tiers"

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType){
            TYPE_STAMPS -> {
                StampsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_loyalty_cards_stamps, parent, false)
                )
            }
            TYPE_TIERS -> {
                TiersViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_loyalty_cards_tiers, parent, false)
                )
            }
            else -> {
                // getItemViewType returns only TYPE_STAMPS or TYPE_TIERS, so any other view type
                // also gets the stamps layout.
                StampsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_loyalty_cards_stamps, parent, false)
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Unknown card types fall back to the stamps layout
        return when(items[position].type){
            STAMPS -> TYPE_STAMPS
            TIERS -> TYPE_TIERS
            else -> TYPE_STAMPS
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The holder's class, fixed when it was created for its view type, decides which bind
        // runs.
        when (holder) {
            is StampsViewHolder -> {
                holder.bind(item, position)
            }
            is TiersViewHolder -> {
                holder.bind(item, position)
            }
        }
    }

    fun swapList(items: List<LoyaltyCards>) {
        this.items = items
        // Every row is rebound, because nothing tracks which cards changed.
        notifyDataSetChanged()
    }

    inner class StampsViewHolder (
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: LoyaltyCards, position: Int) {

            itemView.apply {
                title.text = item.name
                address.text = item.address
                // For example, totalStamps 3 and stampsPerReward 10 show as "3/10".
                stamps_count.text = "${item.totalStamps}/${item.stampsPerReward}"

                Temple.loadAvatar(avatar, item.picture, context)

                Temple.loadPicture(context, iv_backgroud, item.background, 700, 380)

                // The colour behind the picture is the card tint at 0.8 opacity. Color.parseColor
                // throws IllegalArgumentException on a string it cannot parse.
                iv_backgroud.setBackgroundColor(Color.parseColor(item.tintColor.colorOpacity(0.8)))


                // Both branches set visibility because rows are recycled, so a value left over
                // from a previous card must be overwritten.
                if (item.background == null) {
                    ic_top_tint.visibility = View.VISIBLE
                } else {
                    ic_top_tint.visibility = View.GONE
                }
                ic_top_tint.setColorFilter(Color.parseColor(item.tintColor))

                ic_background_stamps.setColorFilter(Color.parseColor(item.tintColor))

                // The listener is replaced on each bind, so a recycled row reports its current
                // card and not an earlier one.
                setOnClickListener {
                    onTapStamp(item)
                }
            }
        }
    }

    inner class TiersViewHolder (
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once when the holder is created, before any bind changes it, so later binds can
         * return to the layout's own max.
         */
        private val defaultMax = itemView.progress.max

        fun bind(item: LoyaltyCards, position: Int) {

            itemView.apply {
                title_tier.text = item.name
                address_tier.text = item.address
                points.text = item.points.toString()
                // max comes from pointsForNextTier when present; otherwise the layout's initial
                // max is used.
                progress.max = item.pointsForNextTier?.toInt() ?: defaultMax
                // Set after max, because ProgressBar clamps progress to the max in force. For
                // example, 150 points against a max of 100 shows a full bar.
                progress.progress = item.points

                Temple.loadPicture(context, iv_backgroud_tier, item.background, 700, 380)

                iv_backgroud_tier.setBackgroundColor(Color.parseColor(item.tintColor.colorOpacity(0.8)))
                // Here the tint overlay depends on the picture being absent, whereas the stamps
                // row checks the background instead.
                ic_tint.visibility = if (item.picture != null) View.GONE else View.VISIBLE
                ic_tint.setColorFilter(Color.parseColor(item.tintColor))

                Temple.loadAvatar(avatar_tier, item.picture, context)

                progress.progressTintList = ColorStateList.valueOf(Color.parseColor(item.tintColor.colorOpacity(0.8)))

                setOnClickListener {
                    onTapTier(item)
                }
            }
        }
    }


}
