/*
 * Shows a post's promotions and products in one RecyclerView, with promos first and products
 * after, and sizes each row to 90% of the width that screenSize reports. swapData stores both
 * lists and the profile theme, then redraws every row. getItemViewType and onBindViewHolder both
 * split positions at the promo count, so the two lists must be replaced together, as swapData
 * does. Promo rows hand the offer's _id to onClickPromo and product rows hand the product's _id to
 * onClickProduct, from both the card and its buy button.
 */
package travel.lemi.adapters

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import travel.lemi.R
import travel.lemi.models.OfferUser
import travel.lemi.models.Product
import travel.lemi.util.FormattedAmount
import travel.lemi.util.Temple
import travel.lemi.util.screenSize
import travel.lemi.util.setImageViewForProfileTheme

class PostAdditionsAdapter(
    private val onClickPromo: (String) -> Unit,
    private val onClickProduct: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var promos: List<OfferUser> = emptyList()
    private var products: List<Product> = emptyList()
    /**
     * Profile theme passed to product rows for the placeholder image when a product has no photos;
     * it may be null.
     */
    private var theme: String? = null

    /**
     * Promos take positions 0 until promos.count() and products follow: with 2 promos and 3
     * products the count is 5, and positions 2 to 4 are products.
     */
    override fun getItemCount(): Int = promos.count() + products.count()
    override fun getItemViewType(position: Int): Int {
        return if (position < promos.count()) TYPE_PROMO
        else TYPE_PRODUCT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PROMO) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.col_addition_promo, parent, false)
            PromosListHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.col_addition_product, parent, false)
            ProductListHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PromosListHolder -> {
                val item = promos[position]
                holder.bind(item, position, onClickPromo)
            }
            is ProductListHolder -> {
                // Subtracts the promo count to get the product index: with 2 promos, position 3
                // reads products[1].
                val item = products[position - promos.count()]
                holder.bind(item, position, theme, onClickProduct)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun swapData(promos: List<OfferUser>, products: List<Product>, theme: String?) {
        this.promos = promos
        this.products = products
        this.theme = theme
        // All three fields are set before the notify, so no bind sees a mix of old and new data.
        notifyDataSetChanged()
    }

    inner class PromosListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(promo: OfferUser, position: Int, onTap: (String) -> Unit) {
            // A price that truncates to zero is shown as a special offer with a claim button,
            // instead of a price with buy now.
            val displayOffer = promo.price.toInt() != 0

            itemView.apply {
                // The width is set on every bind and followed by requestLayout, so recycled views
                // also get the new size.
                findViewById<LinearLayout>(R.id.ll_layout).layoutParams.width = (screenSize(context) * 0.9).toInt()
                findViewById<LinearLayout>(R.id.ll_layout).requestLayout()

                findViewById<TextView>(R.id.tv_promosName).text = promo.name

                // The discount badge appears only when both prices are positive and they differ.
                val showHasOffer = promo.originalPrice != promo.price && promo.originalPrice > 0 && promo.price > 0
                findViewById<Group>(R.id.grp_blob).visibility = if (showHasOffer) View.VISIBLE else View.GONE
                if (showHasOffer) {
                    val percent = promo.originalPrice - promo.price
                    // The discount is the drop as a share of the original price: an original of
                    // 200 and a price of 150 give 50 / 200 * 100 = 25, shown as "25%".
                    val result = percent.toDouble() / promo.originalPrice * 100
                    findViewById<TextView>(R.id.percentageOffer).text = "${result.roundToInt()}%"
                }

                val originalString = FormattedAmount.formatCurrency(promo.currency, promo.originalPrice)
                findViewById<TextView>(R.id.promos_original_amount).text = originalString
                // OR-ing the flag keeps any existing paint flags and changes nothing when repeated
                // on a recycled view.
                findViewById<TextView>(R.id.promos_original_amount).paintFlags =
                    findViewById<TextView>(R.id.promos_original_amount).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // The struck-through original price is hidden only when it equals the current
                // price, so it still shows when one price is zero and the badge is hidden.
                findViewById<TextView>(R.id.promos_original_amount).visibility =
                    if (promo.originalPrice == promo.price) View.GONE else View.VISIBLE

                if (displayOffer) {
                    val priceString = FormattedAmount.formatCurrency(promo.currency, promo.price)
                    findViewById<TextView>(R.id.promos_amount).text = priceString
                    findViewById<Button>(R.id.buy_now).text = context.getString(R.string.buy_now)
                } else {
                    findViewById<TextView>(R.id.promos_amount).text = context.getString(R.string.special_offer)
                    findViewById<Button>(R.id.buy_now).text = context.getString(R.string.claim)
                }

                // Only the first picture is loaded; with none, the image is cleared so a recycled
                // row does not show another promo's picture.
                promo.pictures?.firstOrNull()?.let {
                    Temple.loadPicture(
                        context,
                        findViewById(R.id.iv_promos_bg),
                        it,
                        144,
                        144
                    )
                } ?: run {
                    findViewById<ImageView>(R.id.iv_promos_bg).setImageDrawable(null)
                }

                // The button and the card report the same id, so a tap anywhere on the row opens
                // the offer.
                findViewById<Button>(R.id.buy_now).setOnClickListener {
                    onTap(promo._id)
                }
                findViewById<LinearLayout>(R.id.ll_layout).setOnClickListener {
                    onTap(promo._id)
                }
            }
        }
    }

    inner class ProductListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(product: Product, position: Int, theme: String?, onTap: (String) -> Unit) {
            itemView.apply {
                findViewById<LinearLayout>(R.id.ll_layout_product).layoutParams.width = (screenSize(context) * 0.9).toInt()
                findViewById<LinearLayout>(R.id.ll_layout_product).requestLayout()

                findViewById<TextView>(R.id.tv_product_name).text = product.nameAndLocalizedNameForContext(context)
                findViewById<TextView>(R.id.tv_product_price).text = product.priceRangeFormatted

                product.photos?.firstOrNull()?.let {
                    Temple.loadPicture(
                        context,
                        findViewById(R.id.iv_product_image),
                        it,
                        144,
                        144
                    )
                } ?: run {
                    // Without photos, the placeholder comes from setImageViewForProfileTheme,
                    // which is given the theme and the adapter position.
                    findViewById<ImageView>(R.id.iv_product_image).apply {
                        setImageViewForProfileTheme(this, theme, position)
                    }
                }

                findViewById<Button>(R.id.buy_now_product).setOnClickListener {
                    onTap(product._id)
                }
                // As with promos, the card and its button report the same product id.
                findViewById<LinearLayout>(R.id.ll_layout_product).setOnClickListener {
                    onTap(product._id)
                }
            }
        }
    }

    companion object {
        const val TYPE_PROMO = 0
        const val TYPE_PRODUCT = 1
    }
}
