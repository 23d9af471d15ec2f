/*
 * Lists one user's business products as horizontal tiles, each with a localized name, an optional
 * price range and an image. The owning row passes the user in through swapList. The item count is
 * the length of that user's product list, which is zero when there is no user or no list. Tapping
 * a tile hands that product's id to the onTab callback.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.net.URLEncoder
import kotlinx.android.synthetic.main.row_exhibition_list.view.*
import travel.lemi.R
import travel.lemi.models.User
import travel.lemi.util.Temple
import travel.lemi.util.setImageViewForProfileTheme

class ExhibitionListAdapter (val onTab: (String) -> Unit ): RecyclerView.Adapter<ExhibitionListAdapter.ExhibitionHolder>() {

    private var items: User? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExhibitionHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_exhibition_list, parent, false)
        return ExhibitionHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.business_products?.size ?: 0
    }

    override fun onBindViewHolder(holder: ExhibitionHolder, position: Int) {
        holder.bind(items, position)
    }

    fun swapList(items: User?){
        // A null user is ignored and the previous one kept, but the list is still redrawn.
        if(items!=null) this.items = items
        notifyDataSetChanged()
    }

    inner class ExhibitionHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: User?, position:Int)  = with(itemView) {
            item?.business_products?.get(position)?.let {


                itemView.rv_Name.text = it.nameAndLocalizedNameForContext(itemView.context)

                // An empty formatted price range hides the price view.
                tv_Price.visibility = if (it.priceRangeFormatted != "") View.VISIBLE else View.GONE
                tv_Price.text = it.priceRangeFormatted

                // The first photo's URL is percent-encoded as UTF-8 and appended as a parameter to
                // a resize request for a 340 by 288 image; with no photo this is null.
                val resize = it.photos?.getOrNull(0)?.url?.let { url ->
                    "https://media.example/api/v3/resize?width=340&height=288&url=" + URLEncoder.encode(
                        url,
                        "utf-8"
                    )
                }
                if (resize != null) {
                    Temple.loadURL(itemView.context, resize, itemView.iv_bg)
                }
                else {
                    // Without a photo, the tile background comes from the user's profile theme,
                    // with the tile position passed along.
                    setImageViewForProfileTheme(itemView.iv_bg, item.profile_theme, position)
                }

                itemView.setOnClickListener {
                    // The product list is read again at tap time to get the id for this position.
                    onTab(item.business_products!![position]._id)
                }
            }
        }
    }
}
