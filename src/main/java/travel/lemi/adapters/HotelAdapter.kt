/*
 * Lists cards as rows with a select button, and marks as selected the row whose card equals the
 * given hotel. Nothing is bound until swapList supplies both the owning list and its cards. Each
 * row then shows the last photo that list holds for the card's id, and a button tap passes the
 * card to callback.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_card_with_button.view.*
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Picture
import travel.lemi.util.Temple
import travel.lemi.views.SelectState

class HotelAdapter(
    val hotel: Card?,
    val callback: (hotel: Card) -> Unit
) : RecyclerView.Adapter<HotelAdapter.ViewHolder>() {

    /**
     * Stays null until swapList runs; while it is null, onBindViewHolder leaves rows unbound.
     */
    private var list: LemiList? = null
    private var currentItems: List<Card> = emptyList()

    override fun getItemCount(): Int {
        return currentItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_card_with_button, parent, false)
        return ViewHolder(view)
    }

    fun swapList(list: LemiList, cards: List<Card>) {
        this.list = list
        this.currentItems = cards
        // Refreshes the whole set, since both the cards and the list they belong to may have been
        // replaced.
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = list ?: return
        val card = currentItems[position]
        // Takes the newest entry of the card's photos; a missing map, a missing id or an empty
        // list each give null.
        val picture = list.userPhotosById?.get(card._id)?.lastOrNull()
        // Compares with equals, so when hotel is null no row is marked as selected.
        holder.bind(card, picture, card == hotel, this.callback)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(card: Card, picture: Picture?, selected: Boolean, callback: (hotel: Card) -> Unit) {
            with(itemView) {
                name.text = card.name
                subtitle.text = card.address
                Temple.loadPicture(itemView.context, avatar, picture, 100, 100)
                button.setState(if (selected) SelectState.SELECTED else SelectState.UNSELECTED)
                button.setOnClickListener { callback(card) }
            }
        }
    }
}
