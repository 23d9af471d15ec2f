/*
 * Draws a loyalty card's stamp slots in a RecyclerView, one cell per stamp in a reward cycle.
 * swapData copies the card's total stamps, tint colour string and stamps per reward into adapter
 * fields and redraws. Each bind passes those values and the cell index to StampsViewHolder, which
 * picks a colour style by whether the slot is within the total and shows a star instead of a gem
 * on the final slot.
 */
package travel.lemi.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.LoyaltyCards
import travel.lemi.util.colorWithBrightness
import travel.lemi.util.darkenColor

class LoyaltyCardStampsAdapter(
    val context: Context?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var totalStamps = 0
    /**
     * This is lateinit but is never read before swapData: stampsPerReward starts at 0, so no cell
     * is bound until swapData sets all three fields.
     */
    private lateinit var stampsColor: String
    private var stampsPerReward = 0

    override fun getItemCount() = stampsPerReward

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is StampsViewHolder -> {
                holder.bind(totalStamps, stampsColor, position, stampsPerReward)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_list_stemp, parent, false)
        return StampsViewHolder(view)
    }

    fun swapData(loyaltyCards: LoyaltyCards) {
        this.totalStamps = loyaltyCards.totalStamps
        this.stampsColor = loyaltyCards.tintColor
        this.stampsPerReward = loyaltyCards.stampsPerReward

        notifyDataSetChanged()
    }


    override fun getItemViewType(position: Int): Int {
        return TYPE_ITEM
    }


    companion object {
        public const val TYPE_ITEM = 1
    }

    class StampsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            totalStamps: Int,
            stampsColors: String,
            currentPosition: Int,
            stampsPerReward: Int
        ) = with(itemView) {
            // Converts the zero-based index to a slot number; with totalStamps 4 and
            // stampsPerReward 10, slots 1 to 4 take the else branch and slots 5 to 10 take this
            // one.
            val position = currentPosition + 1
            if (position > totalStamps) {

                // Color.parseColor throws IllegalArgumentException if the tint string is not a
                // parseable colour.
                val unlockedColor = colorWithBrightness(Color.parseColor(stampsColors), 0.3f)
                val darkUnlockedColor = colorWithBrightness(Color.parseColor(stampsColors), 0.2f)

                findViewById<RelativeLayout>(R.id.llRound).backgroundTintList = ColorStateList.valueOf(unlockedColor)
                findViewById<ImageView>(R.id.iv_gem).setColorFilter(darkUnlockedColor)
                findViewById<ImageView>(R.id.iv_star).setColorFilter(darkUnlockedColor)
            } else {
                val lightColor = colorWithBrightness(Color.parseColor(stampsColors), 0.08f)

                findViewById<RelativeLayout>(R.id.llRound).backgroundTintList = ColorStateList.valueOf(lightColor)
                findViewById<ImageView>(R.id.iv_gem).setColorFilter(darkenColor(Color.parseColor(stampsColors), 0.08f))
                findViewById<ImageView>(R.id.iv_star).setColorFilter(darkenColor(Color.parseColor(stampsColors), 0.08f))
            }

            // Only the slot equal to stampsPerReward shows the star; both visibilities are set
            // each time because cells are recycled.
            if (position == stampsPerReward) {
                findViewById<ImageView>(R.id.iv_gem).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_star).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_gem).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_star).visibility = View.GONE
            }
        }
    }


}
