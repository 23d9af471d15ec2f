/*
 * Feeds a RecyclerView with a header row followed by the list's offline cards, and in the
 * InbetweenPlaces calculation puts a travel row between each neighbouring pair of cards. setup
 * must run before the rows are created or bound, because it fills the list, the cards and the
 * compactness flag. swapCalculation changes the layout afterwards. getItemCount, getItemViewType
 * and onBindViewHolder share one mapping from position to row, so they must change together.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import travel.lemi.R
import travel.lemi.fragments.Calculation
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.viewholders.CardZeroViewHolder
import travel.lemi.viewholders.ListMapBottomCardsViewHolder
import travel.lemi.viewholders.TravelCardViewHolder

class ListMapBottomCardsAdapter(private val delegate: ListMapItemDelegate,
                                private val context: Context,
                                private var calculation: Calculation,
                                private val onTapUser: (userId: String, location: String) -> Unit,
                                private val onTapLink: (link: String) -> Unit,
                                private val onTapMobile: (mobile: String) -> Unit,
                                private val onTapEmail: (email: String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var cards = listOf<Card>()
    private var hotel: Card? = null

    private var editable: Boolean = false
    private var isCompact: Boolean = true

    private lateinit var list: LemiList
    private var meta: ListMeta? = null

    companion object {
        private const val TAG = "ListMapBottomCards"
        private const val TYPE_HEADER = 0
        private const val TYPE_CARD = 1
        private const val TYPE_TRAVEL = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        return when(viewType) {
            // isCompact is read when the header holder is created, so it reflects setup only if
            // setup ran before the first layout.
            TYPE_HEADER -> CardZeroViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.col_card_zero, parent, false), context, isCompact)
            TYPE_CARD -> ListMapBottomCardsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.col_bottomcard_listmap, parent, false))
            else -> TravelCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.col_travelcard, parent, false))
        }
    }

    /**
     * In InbetweenPlaces, 3 cards give 6 rows: header, card, travel, card, travel, card. With no
     * cards this gives 0, so no header is shown either.
     */
    override fun getItemCount(): Int {
        return when(calculation) {
            Calculation.InbetweenPlaces -> 2*cards.size
            else -> cards.size + 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is ListMapBottomCardsViewHolder -> {
                val index = when(calculation) {
                    // Cards sit at odd positions here, so position 3 gives (3-1)/2 = 1.
                    Calculation.InbetweenPlaces -> (position-1)/2
                    else -> position-1
                }
                // An index out of range leaves the holder unbound instead of throwing.
                val card = cards.getOrNull(index) ?: return
                holder.bind(index, list, card, hotel, calculation, delegate, onTapUser, onTapLink, onTapMobile, onTapEmail)
            }
            is CardZeroViewHolder -> {
                holder.bind(calculation, list, cards.size, hotel, delegate)
            }
            is TravelCardViewHolder -> {
                // A travel card sits between the card before it and the card after it
                val indexS = position/2 - 1
                // Travel rows sit at even positions from 2, so position 4 gives indexS 1 and binds
                // cards 1 and 2. The last travel row uses the final pair.
                holder.bind(indexS, cards[indexS], cards[indexS+1], delegate)
            }
            else -> {}
        }
    }

    fun setup(list:LemiList, cards: List<Card>, meta: ListMeta, hotel: Card?, editable: Boolean) {
        this.list = list
        this.meta = meta

        // Order numbers come from the unfiltered list, so online cards leave gaps: [offline,
        // online, offline] numbers the kept cards 1 and 3.
        cards.onEachIndexed { index, card -> if (card.online.not()) card.orderNumber = index + 1 }

        this.cards = cards.filter { it.online.not() }

        this.editable = editable
        this.hotel = hotel

        val builder = LatLngBounds.builder()
        // The bounds take in every card with a location, online cards included.
        val points = cards.mapNotNull { it.latlng() }
        points.forEach { builder.include(it) }

        // With no location at all, the header is not compact.
        if (points.isEmpty()) {
            isCompact = false
        } else {
            // Compact when all places lie within 75 km of each other
            val bounds = builder.build()
            isCompact = (SphericalUtil.computeDistanceBetween(bounds.southwest, bounds.northeast) < 75_000)
        }
    }

    fun swapCalculation(calculation: Calculation) {
        this.calculation = calculation
        // Both the item count and the view types depend on the calculation, so every row is
        // refreshed.
        notifyDataSetChanged()
    }

    /**
     * Position 0 is always the header. In InbetweenPlaces, even positions are travel rows and odd
     * positions are cards.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return TYPE_HEADER
        return when(calculation) {
            Calculation.InbetweenPlaces -> if((position) % 2 == 0) TYPE_TRAVEL else TYPE_CARD
            else -> TYPE_CARD
        }
    }
}
