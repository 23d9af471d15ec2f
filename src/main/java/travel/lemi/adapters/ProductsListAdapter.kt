/*
 * Shows products in a RecyclerView in one of two row styles, chosen once by listType: 0 gives a
 * compact row capped at 20 entries, and any other value gives the full row for every product.
 * swapData replaces the product list and the user together, then redraws every row. The user's
 * profile theme supplies the background when a product has no photo, so swapData must run before
 * any row is bound. Each row loads the product's first photo through a resize URL, and a tap
 * reports the product id and row position to onTab.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.URLEncoder
import kotlin.math.min
import travel.lemi.R
import travel.lemi.models.Product
import travel.lemi.models.User
import travel.lemi.util.Temple
import travel.lemi.util.setImageViewForProfileTheme

class ProductsListAdapter(val listType: Int, private val onTab: (String, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Product> = emptyList()

    override fun getItemCount(): Int {
        // With listType 0, 35 products show 20 rows and 8 products show 8 rows.
        return if (listType == 0) {
            min(20, items.size)
        } else {
            items.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is ProductsListHolder) {
            holder.bind(item, position, onTab)
        } else if (holder is AllProductsListHolder) {
            holder.bind(item, position, onTab)
        }
    }

    /**
     * Every row reports the same view type, so one adapter never mixes the two holder kinds.
     */
    override fun getItemViewType(position: Int): Int {
        return listType
    }

    /**
     * viewType is ignored; listType alone picks the layout, which matches getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (listType == 0) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.row_products, parent, false)

            holder = ProductsListHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.row_all_products, parent, false)

            holder = AllProductsListHolder(v)
        }

        return holder
    }

    fun swapData(items: List<Product>, user: User) {
        this.items = items
        this.user = user
        // Redraws all rows because no per-item change is computed.
        notifyDataSetChanged()
    }

    inner class ProductsListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Product, position: Int, onTab: (String, Int) -> Unit) {
            itemView.findViewById<TextView>(R.id.rv_ProductsName).text = item.nameAndLocalizedNameForContext(itemView.context)
            // The price view is hidden only when the formatted range is exactly the empty string.
            itemView.findViewById<TextView>(R.id.tv_ProductsPrice).visibility = if (item.priceRangeFormatted != "") View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_ProductsPrice).text = item.priceRangeFormatted
            // The out-of-stock marker shows only when inStock is false; a null inStock hides it
            // like true does.
            itemView.findViewById<ImageView>(R.id.img_our_stock_Products).visibility = if (item.inStock == false) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_ProductsDesc).text = item.description

            // Only the first photo is used; a null or empty photo list falls through to the themed
            // background.
            val photoLink = if (item.photos != null && item.photos!!.isNotEmpty()) item.photos!![0].url else null

            if (photoLink != null) {
                // The photo URL is UTF-8 form-encoded so it stays a single query parameter of the
                // resize request, sized 686 by 396.
                val url = "https://images.example/api/v3/resize?width=686&height=396&url=" + URLEncoder.encode(photoLink, "utf-8")
                Temple.loadURL(itemView.context, url, itemView.findViewById(R.id.iv_Products_bg))
            } else {
                // Reads the lateinit user, so this path throws if swapData has not run yet.
                setImageViewForProfileTheme(itemView!!.findViewById(R.id.iv_Products_bg), user!!.profile_theme, position)
            }

            // The listener captures this bind's id and position; binding the view again replaces
            // it.
            itemView.setOnClickListener { onTab.invoke(item._id, position) }
        }
    }

    inner class AllProductsListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Product, position: Int, onTab: (String, Int) -> Unit) {
            itemView.findViewById<TextView>(R.id.rv_AllProductsName).text = item.nameAndLocalizedNameForContext(itemView.context)
            itemView.findViewById<TextView>(R.id.tv_AllProductsPrice).visibility = if (item.priceRangeFormatted != "") View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_AllProductsPrice).text = item.priceRangeFormatted
            itemView.findViewById<TextView>(R.id.tv_AllProductsDesc).text = item.description

            val photoLink = if (item.photos != null && item.photos!!.isNotEmpty()) item.photos!![0].url else null

            if (photoLink != null) {
                val url = "https://images.example/api/v3/resize?width=686&height=396&url=" + URLEncoder.encode(photoLink, "utf-8")
                Temple.loadURL(itemView.context, url, itemView.findViewById(R.id.iv_All_Products_bg))
            } else {
                // Same fallback as the compact row: it needs user to have been set through
                // swapData.
                setImageViewForProfileTheme(itemView!!.findViewById(R.id.iv_All_Products_bg), user.profile_theme, position)
            }

            itemView.findViewById<ImageView>(R.id.img_our_stock).visibility = if (item.inStock == false) View.VISIBLE else View.GONE

            itemView.setOnClickListener { onTab.invoke(item._id, position) }
        }
    }

    companion object {
        const val TYPE_ITEM = 1
    }

    /**
     * Set only by swapData; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var user: User
}
