/*
 * Shows one exhibition as a vertical list: a header row with the exhibition's picture and name,
 * then one row per business user. Each business row holds its own horizontal list of that user's
 * products. Data enters only through swapList, which stores the exhibition and redraws everything,
 * so the list stays empty until it is called. Taps go out through the three constructor callbacks:
 * the user for the view-all control, the username for the avatar or name, and a product id plus
 * user id for a product tile. Row 0 is always the header, so every business row is offset by one.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.exhibition_header.view.*
import kotlinx.android.synthetic.main.row_exhibition.view.*
import travel.lemi.R
import travel.lemi.models.Exhibition
import travel.lemi.models.User
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Temple

class ExhibitionDetailsAdapter(
        val onAllViewTab: (User) -> Unit,
        val onUserTap: (String) -> Unit,
        val onTab: (String,String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Reassigned on every item bind, so it refers only to the nested adapter of the row bound most
     * recently.
     */
    private lateinit var exhibitionsAdapter: ExhibitionListAdapter
    /**
     * Null until swapList runs, and both the item count and binding depend on it.
     */
    private var exhibition: Exhibition? = null

    companion object{
        private const val TYPE_HEADER: Int = 0
        private const val TYPE_ITEM: Int = 1
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.exhibition_header, parent, false)
                ExhibitionHeaderViewHolder(view)
            }
            TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_exhibition, parent, false)
                ExhibitionItemViewHolder(view)
            }
            else -> throw RuntimeException("Unexpected")
        }
    }

    override fun getItemCount(): Int {
        // One extra slot for the header, so 3 businesses give 4 rows; none before the exhibition arrives.
        return (exhibition?.businesses?.size ?: -1) + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Nothing is bound while no exhibition is set.
        val exhibition = exhibition?: return
        if (holder is ExhibitionItemViewHolder){
            // Business positions start one past the header, so position 3 reads businesses[2].
            val business = exhibition.businesses?.get(position-1)
            holder.bind(business, position)
        }else if (holder is ExhibitionHeaderViewHolder){
            holder.bind(exhibition, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    inner class ExhibitionHeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(exhib:Exhibition, position:Int){
            if(exhib.picture!=null) {
                Temple.loadPicture(itemView.context, itemView.iv_photo, exhib.picture, 750, 514)
            }
            itemView.tvName.text = exhib.name
        }
    }

    inner class ExhibitionItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(user:User?, position:Int){
            itemView.tvExhibitionName.text = user?.name
            itemView.tv_profile_photo_placeholder.text = PlaceholderTheme.initialsFromName(user?.name)
            // The initials placeholder takes the user's profile theme, and it is hidden below
            // whenever a picture is loaded.
            itemView.context?.let { PlaceholderTheme.setPlaceholderTheme(it, itemView.tv_profile_photo_placeholder, user?.profile_theme) }
            if (user?.picture != null){
                Temple.loadAvatar(itemView.iv_exhibition, user.picture!!, itemView.context,48)
                itemView.tv_profile_photo_placeholder.visibility = View.GONE
            } else {
                // Clearing the drawable keeps a recycled row from showing the previous user's
                // avatar.
                itemView.iv_exhibition.setImageDrawable(null)
                itemView.tv_profile_photo_placeholder.visibility = View.VISIBLE
            }

            itemView.tv_viewAll.setOnClickListener {
                user?.let { it1 -> onAllViewTab(it1) }
            }

            // The badge is hidden only for a case-insensitive "standard" plan, so a null user or a
            // null plan leaves it visible.
            itemView.iv_BusinessPlan.visibility = if (user?.business_plan.equals("standard",true)){View.GONE}else{View.VISIBLE}

            itemView.iv_exhibition.setOnClickListener {
                user?.username?.let {
                    onUserTap(it)
                }
            }

            itemView.tvExhibitionName.setOnClickListener {
                user?.username?.let {
                    onUserTap(it)
                }
            }

            // A new horizontal layout manager and nested adapter are made on every bind, so a
            // recycled row never keeps the previous user's products.
            itemView.rv_exhibitions.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            exhibitionsAdapter = ExhibitionListAdapter{
                // The nested adapter reports a product id, which is passed on with this user's id;
                // nothing is sent when the user has no id.
                user?._id?.let { it1 -> onTab(it,  it1) }
            }
            itemView.rv_exhibitions.adapter = exhibitionsAdapter
            exhibitionsAdapter.swapList(user)
        }
    }

    fun swapList(exhibition: Exhibition){
        this.exhibition = exhibition
        notifyDataSetChanged()
    }

}
