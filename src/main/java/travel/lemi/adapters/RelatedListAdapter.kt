/*
 * Shows related lists as rows with a cover image, title, location, owner name, post count and
 * avatar. A tap on a row reports the list's id and the row's position. swapData replaces the rows
 * and redraws them all, and RelatedListHolder.bind fills each row.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_related.view.*

import travel.lemi.R
import travel.lemi.models.LemiList
import travel.lemi.util.Temple

class RelatedListAdapter (private val onClick: (id : String, position: Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list starts empty, so the count is 0 until swapData is first called.
     */
    private var items: List<LemiList> = emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val obj = items[position]
        // onCreateViewHolder only ever creates RelatedListHolder, so this type check always
        // matches.
        when (holder) {
            is RelatedListHolder->{
                holder.bind(obj, position)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RelatedListHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_related, parent, false)
        )
    }

    /**
     * A null list keeps the current rows, but the view is redrawn either way.
     */
    fun swapData(lemiList: List<LemiList>?) {

        if (lemiList != null) {
            items = lemiList
        }
        this.notifyDataSetChanged()
    }


    inner class RelatedListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: LemiList,position: Int){
            itemView.apply {
                Temple.loadList(iv_bg_related, item, context)
                tv_related_title.text = item.title
                tv_related_location.text = item.location
                val nameWithPlus = item.usersAndCollaborators.size

                // With more than one user or collaborator, the owner's username gets a count of
                // the others, so a size of 3 gives "username + 2".
                if(nameWithPlus > 1) {
                    val extraName = (nameWithPlus -1).toString()
                    val str = "${item.user?.username} + $extraName"
                    tv_name.text = str


                } else {
                    tv_name.text = item.user?.username
                }

                tv_more_list.text = context.getString(R.string.related_places, item.num_posts.toString())
                Temple.loadAvatar(avatar, item.user?.picture, context)
                // The position passed back is the one captured when the row was bound, sent
                // together with the list id.
                setOnClickListener {
                    this@RelatedListAdapter.onClick(item._id, position)
                }
            }
        }
    }
}
