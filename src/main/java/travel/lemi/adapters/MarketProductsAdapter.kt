/*
 * Binds a list of market products into one of two row layouts, chosen by an appearance string, and
 * forwards taps to the product and seller callbacks passed to the constructor. swapList is the
 * only way data enters: it stores the list and appearance together and triggers a full rebind.
 * onCreateViewHolder inflates a big or small row holder, and onBindViewHolder hands each product
 * and its position to that holder's bind. Each holder fills in name, price or gems, a cover
 * picture with a themed fallback, and the seller's avatar or initials.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.net.URLEncoder

import travel.lemi.R
import travel.lemi.models.Product
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.setImageViewForProfileTheme
import travel.lemi.util.Temple

class MarketProductsAdapter(
    private val onProductClick: (productId: String) -> Unit,
    private val onBusinessClick: (senderId: String, senderUsername: String) -> Unit,
    val displayAmountsInGems: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Product> = emptyList()
    /**
     * Read only in onCreateViewHolder, so the layout follows the appearance in effect when a
     * holder is created, not when it is bound.
     */
    private var appearance: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The nullable String equals extension returns false for null, so a null or any value
        // other than "big" (case ignored) gets the small layout; viewType is not consulted.
        return if (appearance.equals("big", ignoreCase = true)) {
            ProductsListHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_products_market, parent, false)
            )
        } else {
            ProductsSmallListHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_products_market_small, parent, false)
            )
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Holders only ever come from onCreateViewHolder, so one of these two branches matches
        // each time.
        when (holder) {
            is ProductsListHolder -> holder.bind(item, position)
            is ProductsSmallListHolder -> holder.bind(item, position)
        }
    }

    /**
     * Replaces both fields at once and calls notifyDataSetChanged, since the item count and
     * possibly the row layout change together.
     */
    fun swapList(items: List<Product>, appearance: String?) {
        this.items = items
        this.appearance = appearance
        notifyDataSetChanged()
    }

    inner class ProductsListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Product, position: Int) = with(itemView) {
            findViewById<TextView>(R.id.rv_ProductsName)
                .text = item.nameAndLocalizedNameForContext(context)

            findViewById<TextView>(R.id.tv_ProductsPrice).apply {
                text = item.priceRangeFormatted
                // Price and gems rows are exclusive: with displayAmountsInGems false only this row
                // can show, and only when the formatted price is not the empty string.
                visibility = if (item.priceRangeFormatted != "" && !displayAmountsInGems) View.VISIBLE else View.GONE
            }

            findViewById<TextView>(R.id.tv_ProductsPriceGems).apply {
                text = item.gemsRangeFormatted
                // Gems row shows only when gems mode is on and the formatted gems text is neither
                // null nor empty.
                visibility = if (item.gemsRangeFormatted != null && item.gemsRangeFormatted != "" && displayAmountsInGems) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            // Only an explicit false shows the out-of-stock icon; a null inStock hides it like
            // true does.
            findViewById<ImageView>(R.id.img_our_stock_Products).visibility =
                if (item.inStock == false) View.VISIBLE else View.GONE

            // Only an explicit true shows the free-shipping icon; null hides it.
            findViewById<ImageView>(R.id.img_freeShipping).visibility =
                if (item.freeShipping == true) View.VISIBLE else View.GONE

            findViewById<TextView>(R.id.tv_ProductsDesc).text = item.description

            // Null when photos is null, empty, or the first photo has no url; takeIf keeps get(0)
            // from being called on an empty list.
            val photoURL = item.photos?.takeIf { it.isNotEmpty() }?.get(0)?.url
            val user = item.user

            if (photoURL != null) {
                // The photo URL is encoded as UTF-8 so its own ? and & characters stay inside the
                // outer url parameter of the resize request (686 by 396).
                val background = URLEncoder.encode(photoURL, "utf-8")
                val url = "https://images.example/api/v3/resize?width=686&height=396&url=$background"
                Temple.loadURL(context, url, findViewById(R.id.iv_Products_bg))
            } else {
                // Without a photo the background comes from the seller's profile theme; position
                // is passed along with it.
                setImageViewForProfileTheme(
                    findViewById(R.id.iv_Products_bg),
                    user?.profile_theme,
                    position
                )
            }

            findViewById<LinearLayout>(R.id.ll_profile).visibility = View.VISIBLE

            // Initials are set every bind, even when an avatar will cover them, so a recycled row
            // never shows a previous seller's initials.
            findViewById<TextView>(R.id.tv_profile_photo_placeholder).text =
                PlaceholderTheme.initialsFromName(user?.name)
            context?.let {
                PlaceholderTheme.setPlaceholderTheme(
                    it,
                    findViewById<TextView>(R.id.tv_profile_photo_placeholder),
                    user?.profile_theme
                )
            }

            // Reset before the branch so a recycled row starts hidden; each branch then sets both
            // views explicitly.
            findViewById<ImageView>(R.id.iv_profile_photo).visibility = View.GONE
            // user is a local val, so user?.picture != null smart-casts user to non-null for the
            // call below.
            if (user?.picture != null) {
                Temple.loadAvatar(
                    findViewById(R.id.iv_profile_photo),
                    user.picture,
                    context,
                    180
                )
                findViewById<TextView>(R.id.tv_profile_photo_placeholder).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_profile_photo).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_profile_photo_placeholder).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_profile_photo).visibility = View.GONE
            }

            findViewById<TextView>(R.id.tv_username).text = user?.name
            findViewById<LinearLayout>(R.id.ll_profile).setOnClickListener {
                // A missing user sends empty strings for both id and username rather than skipping
                // the callback.
                onBusinessClick(user?._id ?: "", user?.username ?: "")
            }
            // Tapping the row or the buy button both open the same product.
            setOnClickListener { onProductClick(item._id) }
            findViewById<Button>(R.id.btnBuy).setOnClickListener { onProductClick(item._id) }
        }
    }

    /**
     * Mirrors ProductsListHolder with the Small view ids but omits the description, stock and
     * shipping icons, and buy button; only the row itself opens the product.
     */
    inner class ProductsSmallListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Product, position: Int) = with(itemView) {
            findViewById<TextView>(R.id.rv_ProductsNameSmall)
                .text = item.nameAndLocalizedNameForContext(context)

            findViewById<TextView>(R.id.tv_ProductsPriceSmall).apply {
                text = item.priceRangeFormatted
                visibility = if (item.priceRangeFormatted != "" && !displayAmountsInGems) View.VISIBLE else View.GONE
            }

            findViewById<TextView>(R.id.tv_ProductsPriceSmallGems).apply {
                text = item.gemsRangeFormatted
                // Same rule as the big row, written negated: hidden unless gems mode is on and
                // gems text is non-null and non-empty.
                visibility = if (item.gemsRangeFormatted == null || item.gemsRangeFormatted == "" || !displayAmountsInGems) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            val photoURL = item.photos?.takeIf { it.isNotEmpty() }?.get(0)?.url
            val user = item.user

            // Uses the same resize size as the big row.
            if (photoURL != null) {
                val background = URLEncoder.encode(photoURL, "utf-8")
                val url = "https://images.example/api/v3/resize?width=686&height=396&url=$background"
                Temple.loadURL(context, url, findViewById(R.id.iv_Products_bgSmall))
            } else {
                setImageViewForProfileTheme(
                    findViewById(R.id.iv_Products_bgSmall),
                    user?.profile_theme,
                    position
                )
            }

            findViewById<LinearLayout>(R.id.ll_profileSmall).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_profile_photo_placeholderSmall).text =
                PlaceholderTheme.initialsFromName(user?.name)
            context?.let {
                PlaceholderTheme.setPlaceholderTheme(
                    it,
                    findViewById<TextView>(R.id.tv_profile_photo_placeholderSmall),
                    user?.profile_theme
                )
            }

            findViewById<ImageView>(R.id.iv_profile_photoSmall).visibility = View.GONE
            // Same smart cast as the big row: a non-null picture implies a non-null user.
            if (user?.picture != null) {
                Temple.loadAvatar(
                    findViewById(R.id.iv_profile_photoSmall),
                    user.picture,
                    context,
                    180
                )
                findViewById<TextView>(R.id.tv_profile_photo_placeholderSmall).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_profile_photoSmall).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_profile_photo_placeholderSmall).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_profile_photoSmall).visibility = View.GONE
            }

            findViewById<TextView>(R.id.tv_usernameSmall).text = user?.name
            findViewById<LinearLayout>(R.id.ll_profileSmall).setOnClickListener {
                // Missing seller data yields empty id and username, as in the big row.
                onBusinessClick(user?._id ?: "", user?.username ?: "")
            }
            setOnClickListener { onProductClick(item._id) }
        }
    }
}
