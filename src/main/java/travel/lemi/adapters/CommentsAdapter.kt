/*
 * Shows a list of Remark rows, each inflated from row_comment, and turns taps on a row into calls
 * to the callbacks given to the constructor. The caller sets the list through swapData, which
 * replaces it whole and redraws every row. onBindViewHolder hands the remark at that position,
 * every callback and cardForRemarks to ListViewHolder.bind. bind fills the texts, visibilities and
 * listeners of that row. The holder keeps no fields of its own, so each bind must overwrite
 * everything a recycled row may still show from its previous remark.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.Remark
import travel.lemi.util.getRelativeTime
import travel.lemi.util.Slinky
import travel.lemi.util.Temple

/**
 * cardForRemarks is only ever tested for null: null means remarks from any card, so card labels
 * and reply arrows may show, while any value hides them.
 */
class CommentsAdapter(
        private val cardForRemarks: String?,
        private val onTapUser: (username: String) -> Unit,
        private val onTapLink: (link: String) -> Unit,
        private val onLongPress: (view: View, remark:Remark) -> Unit,
        private val onTapReply: (remark:Remark) -> Unit,
        private val onTapCard: (card: Card) -> Unit)
    : RecyclerView.Adapter<CommentsAdapter.ListViewHolder>() {


    /**
     * Replaced by swapData and never changed in place; it starts empty, so the list shows no rows
     * until the first swap.
     */
    private var data: List<Remark> = emptyList()

    /**
     * Returns the same list object last passed to swapData, or the initial empty list.
     */
    fun currentItems(): List<Remark> = data

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bind(remark: Remark,
                 onTapUser: (username: String) -> Unit,
                 onTapLink: (link: String) -> Unit,
                 onLongPress: (view: View, remark:Remark) -> Unit,
                 onTapReply: (remark: Remark) -> Unit,
                 onTapCard: (card: Card) -> Unit, cardForRemarks: String?) {
            itemView.findViewById<TextView>(R.id.name).text = remark.user.username
            itemView.findViewById<TextView>(R.id.comment).text = remark.text
            // Slinky.link gets the comment view and two lambdas that forward a username to
            // onTapUser and a url to onTapLink.
            Slinky.link(itemView.findViewById<TextView>(R.id.comment),
                    { username -> onTapUser(username) },
                    { url -> onTapLink(url) })
            // Falls back to an empty string so a recycled row never keeps the card name of an
            // earlier remark.
            itemView.findViewById<TextView>(R.id.card).text =remark.card?.name ?: ""
            Temple.loadAvatar(itemView.findViewById<ImageView>(R.id.avatar),
                    remark.user.picture, itemView.context)
            itemView.findViewById<TextView>(R.id.date).text = getRelativeTime(remark.created)
            // For example, with cardForRemarks null, a remark with a card shows the arrow and one
            // without hides it; with any cardForRemarks value the arrow is hidden for every
            // remark.
            itemView.findViewById<ImageView>(R.id.arrowreply).visibility =
                    if (remark.card != null && cardForRemarks == null) VISIBLE else GONE
            itemView.findViewById<TextView>(R.id.card).visibility =
                    if (cardForRemarks == null) VISIBLE else GONE
            itemView.findViewById<TextView>(R.id.name).setOnClickListener {
                onTapUser(remark.user.username)
            }
            // Tapping the card label does nothing when the remark has no card.
            itemView.findViewById<TextView>(R.id.card).setOnClickListener {
                val c = remark.card
                if (c != null) {
                    onTapCard(c)
                }
            }
            itemView.findViewById<TextView>(R.id.reply).setOnClickListener { onTapReply(remark) }
            itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener { onTapUser(remark.user.username) }
            // Both long-press listeners pass the name TextView, not the pressed view, and return
            // true to consume the press.
            itemView.findViewById<TextView>(R.id.comment).setOnLongClickListener {
                onLongPress(itemView.findViewById<TextView>(R.id.name), remark)
                true
            }
            itemView.setOnLongClickListener {
                onLongPress(itemView.findViewById<TextView>(R.id.name), remark)
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_comment, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.bind(data[position], onTapUser, onTapLink, onLongPress, onTapReply, onTapCard, cardForRemarks)
    }

    /**
     * Any call triggers a full rebind, with no diff against the old list.
     */
    fun swapData(data: List<Remark>) {
        this.data = data
        notifyDataSetChanged()
    }

}
