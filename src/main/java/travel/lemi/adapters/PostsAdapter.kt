/*
 * Drives a RecyclerView that shows one list of place cards: a header row for the list itself, one
 * row per card, and then either a share footer or an empty-list placeholder. Data arrives through
 * swapList and swapMeta, each of which redraws every row; no row is bound until a list has been
 * set, and which cards appear also depends on the meta. Most taps are passed on to one of the
 * constructor's callbacks, while route times and map directions go through the delegate. The row
 * binders read the adapter's shared state (list, meta, user location and currentMode), so a travel
 * mode picked in one row is the one used by later direction taps in any row.
 */
package travel.lemi.adapters

import android.content.Context
import android.location.Location
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import travel.lemi.R
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.ListPrivacy
import travel.lemi.models.Mode
import travel.lemi.models.Picture
import travel.lemi.models.RichPreview
import travel.lemi.util.COMMENTS
import travel.lemi.util.COMMENTS_TAB
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Shareable
import travel.lemi.util.Slinky
import travel.lemi.util.Temple
import travel.lemi.util.authorLayout
import travel.lemi.util.distanceLayout
import travel.lemi.util.findDimension
import travel.lemi.util.getRelativeTime
import travel.lemi.util.relatedPosition
import travel.lemi.util.sortedPosition
import travel.lemi.views.FollowButton

/**
 * Takes no data at construction: the screen hands in one callback per user action, and the content
 * arrives later through swapList, swapMeta and myLocation. The editable flag is fixed for the
 * adapter's lifetime; it decides whether an empty list gets a placeholder row, whether cards are
 * filtered by post date, and whether edit, publish, reorder and settings controls are shown.
 */
class PostsAdapter(
  private val delegate: PostsMapItemDelegate,
  private val context: Context?,
  private val onTapCard: (Card, Int, Int, Int, Boolean, Boolean, LemiList) -> Unit,
  private val onEditCard: (Card, Boolean, Int) -> Unit,
  private val onPostCard: (Card) -> Unit,
  private val onTapPhotos: (Int, MutableList<Picture>) -> Unit,
  private val onLikeCard: (Card, Boolean) -> Unit,
  private val onCommentCard: (Card) -> Unit,
  private val onSaveCard: (card: Card) -> Unit,
  private val onShareCard: (card: Card) -> Unit,
  private val onCheckRates: (card: Card) -> Unit,
  private val onEditIntro: () -> Unit,
  private val onReport: (LemiList, Card) -> Unit,
  private val onTapViewCollaborators: (LemiList) -> Unit,
  private val onTapMap: () -> Unit,
  private val onTapReorder: () -> Unit,
  private val onTapBack: () -> Unit,
  val onTapDistance: () -> Unit,
  val onTapAlphabetical: () -> Unit,
  val onTapAuthor: () -> Unit,
  private val onTapSetting : () -> Unit,
  private val onTapAdd: () -> Unit,
  private val onTapCollaborators: (listId : String) -> Unit,
  private val onTapUser: (userId: String, username: String) -> Unit,
  private val onTapLink: (link: String) -> Unit,
  private val onTapDeepLink: (deepLink: String) -> Unit,
  private val onFollowList: () -> Unit,
  private val OnLikedList: (liked: Boolean, numLikes: Int) -> Unit,
  private val OnCommentList: (list: LemiList) -> Unit,
  private val OnBookmarkList: (lists: LemiList, bookmarked: Boolean) -> Unit,
  private val OnshareList: (list: LemiList) -> Unit,
  private val OnNewCoverPhoto: () -> Unit,
  private val onCopyLink: (LemiList) -> Unit,
  private val onShareList: (LemiList) -> Unit,
  private val onRelatedList: (String) -> Unit,
  private val editable: Boolean ,
  val onTapEmail: (link: String) -> Unit,
  val onTapMobile: (link: String) -> Unit,
  private val onTapTranslate : (text: String, uniqueId: String, shouldForceTranslate : Boolean, original : Card, callback : (String) -> Unit) -> Unit,
  private val onTapTranslationImprovement: (translation: String, language: String) -> Unit

) : RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
  // Shared by every card row. The walk and drive chips overwrite it, and each directions tap reads
  // it when the tap happens, so the last chip tapped in any row decides the mode.
  var currentMode = Mode.Walking
  // Set on each header bind by comparing the list owner's username against the signed-in identity.
  private var isMe: Boolean = false
  // User location used for the distance labels; while it is null, every distance works out as 0
  // km.
  private var mLocation: Location? = null
  // Null until swapList is called; onBindViewHolder binds nothing while it is null.
  private var list: LemiList? = null
  // Per-card counters, likes, post dates and the bookmark flag; while it is null, currentItems
  // returns an empty list even if the list has cards.
  private var listMeta: ListMeta? = null
  // Reassigned with a new adapter each time the header row is bound.
  private lateinit var mChooseListAdapter: ChooseListAdapter

  // View-type ids returned by getItemViewType and switched on in onCreateViewHolder; the two
  // methods must stay in step.
  companion object {
    private const val TYPE_HEADER = 0
    private const val TYPE_ITEM = 1
    private const val TYPE_EMPTY = 2
    private const val TYPE_SHARE = 3
  }

  // Inflates one layout per view type; any id outside the four constants throws, so a new row type
  // needs a branch here as well as in getItemViewType.
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder =

    when (viewType) {
    TYPE_HEADER -> PostsHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_list_header, parent, false))
    TYPE_ITEM -> PostsItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_post, parent, false))
    TYPE_EMPTY -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.editable_empty_list_placeholder, parent, false))
    TYPE_SHARE -> PostsShareViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_footer ,parent , false ))
    else -> throw RuntimeException("Unexpected")
  }

  // The cards are filtered again on every call, and getItemCount, getItemViewType and
  // onBindViewHolder each call this. For each call to return the same result, list and listMeta
  // must not change between swaps.
  fun currentItems(): List<Card> {
    // Editable lists show every card; otherwise only cards that have an
    // entry in dates_by_id are shown.
    return listMeta?.let { meta ->
      val l = list ?: return emptyList()
      // In read-only mode a card with no post date is left out. For example, with three cards
      // where only two have an entry in dates_by_id, two rows are shown.
      if (editable) {
       l.cards ?: emptyList()
      } else {
        l.cards?.filter {
          meta.dates_by_id?.get(it._id) != null
        } ?: emptyList()
      }
    } ?: emptyList()
  }

  // Counts the extra rows around the cards. An empty editable list gives 2 (header plus
  // placeholder). A non-empty list gives cards + 2: with 3 cards the header is at 0, the cards at
  // 1 to 3 and the share footer at 4. An empty read-only list gives 1, the header alone.
  override fun getItemCount(): Int = when {
    currentItems().isEmpty() && editable ->  2
    currentItems().isNotEmpty() -> currentItems().size + 2
    else -> currentItems().size +1
  }

  // Must agree with getItemCount. The empty case is checked before the footer case, so an empty
  // editable list puts the placeholder at position 1. An empty read-only list has only one row, so
  // the footer test (0 + 1 == position) is never reached.
  override fun getItemViewType(position: Int): Int = when {
    position == 0 -> TYPE_HEADER
    currentItems().isEmpty() && editable -> TYPE_EMPTY
    currentItems().size+1 == position -> TYPE_SHARE
    else -> TYPE_ITEM
  }

  // Header and footer take the whole list, while an item row gets its card plus the values from
  // the list and the meta, looked up by card id. EmptyViewHolder has no branch here, so its layout
  // is shown exactly as inflated.
  override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
    val l = list ?: return
    when (holder) {
      is PostsHeaderViewHolder -> holder.bind(list!!, onTapUser, onTapLink, onEditIntro, editable, listMeta?.bookmarked ?: false, onFollowList, OnLikedList , OnCommentList, OnBookmarkList,OnshareList, OnNewCoverPhoto,position)
      is PostsItemViewHolder -> {
          // Position 0 is the header, so card rows are offset by one: position 1 binds the first
          // filtered card.
          val card = currentItems()[position - 1]


          val author = l.writeupFor(card._id)
          // Reversed here, and the photo count given to onTapCard comes from this reversed copy.
          // The row's cover image is looked up again separately inside bind.
          val photos = l.userPhotosById?.get(card._id)?.reversed() ?: mutableListOf()
          // A card that has no genre entry counts as WISHLIST.
          val genre = l.genresById?.get(card._id) ?: Genre.WISHLIST
          // An empty string here means the card has no post date; the item row reads that as not
          // yet posted.
          val date = listMeta?.dates_by_id?.get(card._id).orEmpty()
          val numLikes = listMeta?.num_likes_by_card_id?.get(card._id) ?: 0
          val liked = listMeta?.card_likes?.contains(card._id) ?: false
          val numRemarks = listMeta?.num_remarks_by_card_id?.get(card._id) ?: 0
          val commented = listMeta?.my_remarked_by_id?.get(card._id) ?: false
          val saves = listMeta?.saves_by_card_id?.get(card._id) ?: 0
          // Copied into a fresh mutable list so the rich-preview adapter gets its own instance.
          val richLinks = l.linkMetasById?.get(card._id)?.toMutableList() ?: mutableListOf()
          val langs = l.langsById?.get(card._id)
          holder.bind(
            position,
            list,
            saves,
            card,
            author,
            photos,
            genre,
            date,
            numLikes,
            liked,
            numRemarks,
            commented,
            editable,
            l.privacy,
            onTapCard,
            onTapPhotos,
            onPostCard,
            onEditCard,
            onLikeCard,
            onSaveCard,
            onCommentCard,
            onShareCard,
            onCheckRates,
            onReport,
            onTapUser,
            onTapLink,
            onTapDeepLink,
            onTapEmail,
            onTapMobile,
            richLinks,
            langs,
            onTapTranslate,
            onTapTranslationImprovement
          )
        }
      is PostsShareViewHolder -> holder.bind(l,onCopyLink,onShareList,onRelatedList)
    }
    }



  // Replaces the whole list and rebinds every row. Rows stay blank until swapMeta has also been
  // called, because currentItems needs the meta.
  fun swapList(list: LemiList) {
    this.list = list
    notifyDataSetChanged()
  }

  // Does not trigger a redraw; the new location only shows on rows bound after this call.
  fun myLocation(mLocation: Location?) {
    this.mLocation = mLocation
  }

  // Replaces the per-card counters and flags and rebinds every row, which also resets any counts
  // changed optimistically by a tap.
  fun swapMeta(meta: ListMeta) {
    this.listMeta = meta
    notifyDataSetChanged()
  }

  // Expects coordinates in longitude, latitude order (index 0 is longitude), and reads both
  // indexes, so a list shorter than two throws. The straight-line distance from mLocation is
  // turned into kilometres and formatted; with no location the result is 0, which formats as "0
  // m".
  internal fun countDistance(cards: List<Double>): String {
    val userLoc = Location("gps")
    userLoc.longitude = cards.get(0)
    userLoc.latitude = cards.get(1)

    val currentLocation = mLocation
    val distance = currentLocation?.distanceTo(userLoc)?.let {
      it/1000
    } ?: 0f


    return formatDistance(distance)
  }


  // Same calculation as countDistance, but rounded to whole kilometres for the row's walk/drive or
  // fly choice. Math.round on a Float gives an Int: 199.6 km becomes 200 and 150.4 km becomes 150.
  private fun totalCountDistance(cards: List<Double>): Int {
    val userLoc = Location("gps")
    userLoc.longitude = cards[0]
    userLoc.latitude = cards[1]

    val currentLocation = mLocation
    val distance = currentLocation?.distanceTo(userLoc)?.let {
      it/1000
    } ?: 0f


    val m = Math.round(distance)

    return m
  }



  // The pattern has no decimal places, so values are rounded to whole units. Above 1 km the value
  // is shown in kilometres, so 12.6 gives "13 km". At 1 km or below it is turned back into metres,
  // so 0.35 gives "350 m".
  private fun formatDistance(distance: Float): String {
    val df = DecimalFormat("#,###,###")
    return if(distance>10)
          df.format(distance) + " km"


      else if (distance > 1 )
            df.format(distance) + " km"

       else (df.format(distance*1000)+ " m"  )

  }



  // Binds one card row. The same holder is recycled for other cards, so every view state set in
  // bind has to be set on each path.
  inner class PostsItemViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    /**
     * Holds the card this row currently shows. Route callbacks compare it with the card they were
     * started for, so a late answer cannot write into a row that has been reused for another card.
     */
    private var boundCard: Card? = null

    fun bind(index: Int, list: LemiList?, saves: Int, card: Card?, writeup: String, photos: List<Picture>, genre: Genre, date: String, numLikes: Int, liked: Boolean, numRemarks: Int, commented: Boolean, editable: Boolean, privacy: ListPrivacy, onTapCard: (card: Card, numPics: Int, numLikes: Int, numRemarks: Int, hasInteracted: Boolean, myLiked: Boolean, list: LemiList) -> Unit, onTapPhotos: (card: Int, photos: MutableList<Picture>) -> Unit, onPostCard: (card: Card) -> Unit, onEditCard: (card: Card, alreadyPosted: Boolean, index: Int) -> Unit, onLikeCard: (card: Card, liked: Boolean) -> Unit, onSaveCard: (card: Card) -> Unit, onCommentCard: (card: Card) -> Unit, onShareCard: (card: Card) -> Unit, onCheckRates: (card: Card) -> Unit, onReport: (list: LemiList, card: Card) -> Unit, onTapUser: (String, String) -> Unit, onTapLink: (String) -> Unit, onTapDeepLink: (String) -> Unit, onTapEmail:(String) -> Unit,onTapMobile: (String) -> Unit, richLinks: MutableList<RichPreview>, language: String?, onTapTranslate: ((String, String, Boolean, Card, (String) -> Unit) -> Unit), onTapTranslationImprovement: ((String, String) -> Unit)) {
      // A null card leaves the row exactly as it was last bound.
      card ?: return
      boundCard = card
      // authorLayout is a global flag; the owner profile strip appears only when the flag is on
      // and the card has a primary owner.
      if(authorLayout) {
        if (card.primary_owner != null) {
          itemView.findViewById<RelativeLayout>(R.id.rl_businessprofile).visibility = View.VISIBLE
          // Shows either the loaded avatar or the initials placeholder, never both.
          if (card.primary_owner?.picture != null) {
            Temple.loadAvatar(itemView.findViewById(R.id.iv_photo), card.primary_owner?.picture, itemView.context)
            itemView.findViewById<ImageView>(R.id.iv_photo).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_photo_placeholder).visibility = View.GONE
          } else {
            itemView.findViewById<ImageView>(R.id.iv_photo).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_photo_placeholder).visibility = View.VISIBLE
          }
          // The initials and the placeholder theme are set even when a picture exists, so the
          // placeholder is ready if a later bind hides the avatar.
          itemView.findViewById<TextView>(R.id.tv_photo_placeholder).text = PlaceholderTheme.initialsFromName(card.primary_owner?.name)
          itemView.context?.let {
            PlaceholderTheme.setPlaceholderTheme(it, itemView.findViewById<TextView>(R.id.tv_photo_placeholder), card.primary_owner?.profile_theme)
          }
          itemView.findViewById<TextView>(R.id.tv_name).text = itemView.context.getString(R.string.discover_more_about, card.name)

        } else {
          itemView.findViewById<RelativeLayout>(R.id.rl_businessprofile).visibility = View.GONE
        }

      } else {
        itemView.findViewById<RelativeLayout>(R.id.rl_businessprofile).visibility = View.GONE

      }

      // Both the avatar and the profile button log a post view and then open the owner's profile;
      // a missing username is passed as an empty string, and with no owner only the log runs.
      itemView.findViewById<ImageView>(R.id.iv_photo).setOnClickListener {
        viewPostLog(list, card)
       card.primary_owner?.let { o -> onTapUser(o._id, o.username ?: "") }
      }
      itemView.findViewById<Button>(R.id.btnViewProfile).setOnClickListener {
        viewPostLog(list, card)
        card.primary_owner?.let { o -> onTapUser(o._id, o.username ?: "") }
      }
      // The name goes into two views, one for the photo layout and one for the layout without a
      // photo; the layout chosen further down decides which is visible.
      itemView.findViewById<TextView>(R.id.name).text = if (card.name != null) card.name.toString() else "No name"
      itemView.findViewById<TextView>(R.id.tvNameNullImage).text = if (card.name != null) card.name.toString() else "No name"
      // Shows the row's adapter position as its number. A card without a name gets an empty label.
      itemView.findViewById<TextView>(R.id.tv_count).text = if (card.name != null) index.toString() else ""

      // Runs only for cards with a location; the run block after it clears the times and hides
      // every travel control, so a recycled row keeps nothing from its previous card.
      card.locationOrNull()?.let { latlng ->

        val cardLoc = latlng.latitude.toString() + "," + latlng.longitude.toString()
        val myLoc = mLocation?.latitude.toString() + "," + mLocation?.longitude.toString()
        // Whole kilometres from the user; when the card has no coordinate list this is null and
        // the visibility of the travel controls is left unchanged.
        val count = card.location?.coordinates?.let { totalCountDistance(it) }

        if (count != null) {
          // Under 200 km the walk and drive chips and the directions link are shown; from 200 km
          // up only the flight distance is shown. With no user location the distance is 0, so the
          // walk and drive chips appear.
          if (count < 200) {
            itemView.findViewById<LinearLayout>(R.id.walkListLinearLayout).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.driveLinearListLayout).visibility= View.VISIBLE
            itemView.findViewById<TextView>(R.id.directions_list).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.flyLinearLayout).visibility = View.GONE

          }else {
            itemView.findViewById<LinearLayout>(R.id.walkListLinearLayout).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.driveLinearListLayout).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.directions_list).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.flyLinearLayout).visibility = View.VISIBLE
          }
        }

        // Filled in straight away from the straight-line distance, whichever set of travel
        // controls is visible.
        itemView.findViewById<TextView>(R.id.flyTimeText).text = card.location?.coordinates?.let { countDistance(it) }
        // Driving and walking times fill in whenever each callback returns, keyed by this row's
        // position, as long as the row still shows this card.
        delegate.calculateRoute(index, null, cardLoc, Mode.Driving, { time ->
          if (boundCard === card) itemView.findViewById<TextView>(R.id.driveTimeText).text = time
        })
        delegate.calculateRoute(index, null, cardLoc, Mode.Walking, { time ->
          if (boundCard === card) itemView.findViewById<TextView>(R.id.walkTimeText).text = time
        })
        // The origin string is captured at bind time, but the mode is read from the shared
        // currentMode when the tap happens.
        itemView.findViewById<TextView>(R.id.directions_list).setOnClickListener {
          delegate.openGoogleMapsDirections(cardLoc, currentMode , myLoc)
        }
      } ?: run {
        itemView.findViewById<TextView>(R.id.flyTimeText).text = ""
        itemView.findViewById<TextView>(R.id.driveTimeText).text = ""
        itemView.findViewById<TextView>(R.id.walkTimeText).text = ""
        itemView.findViewById<LinearLayout>(R.id.walkListLinearLayout).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.driveLinearListLayout).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.directions_list).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.flyLinearLayout).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.directions_list).setOnClickListener(null)
      }

      // Tapping walk highlights it and greys out drive. The choice is written to the shared
      // currentMode and to the card's selectMode, but nothing is redrawn, so other rows keep their
      // old highlight.
      itemView.findViewById<LinearLayout>(R.id.walkListLinearLayout).setOnClickListener {
        itemView.findViewById<LinearLayout>(R.id.walkListLinearLayout).background.setTint(itemView.findViewById<LinearLayout>(R.id.walkListLinearLayout).resources.getColor(R.color.green25))
        itemView.findViewById<ImageView>(R.id.imageView3).setColorFilter(itemView.resources.getColor(R.color.colorPrimary))
        itemView.findViewById<TextView>(R.id.walkTimeText).setTextColor(ContextCompat.getColor(itemView.context ,R.color.colorPrimary))
        itemView.findViewById<LinearLayout>(R.id.driveLinearListLayout).background.setTint(itemView.findViewById<LinearLayout>(R.id.driveLinearListLayout).resources.getColor(R.color.space50))
        itemView.findViewById<ImageView>(R.id.imageView4).setColorFilter(itemView.resources.getColor(R.color.space900))
        itemView.findViewById<TextView>(R.id.driveTimeText).setTextColor(ContextCompat.getColor(itemView.context,R.color.space900))
        currentMode = Mode.Walking
        card.selectMode = currentMode.toString()

      }

      // Mirror of the walk handler with the colours swapped, setting Driving instead.
      itemView.findViewById<LinearLayout>(R.id.driveLinearListLayout).setOnClickListener {
        itemView.findViewById<LinearLayout>(R.id.driveLinearListLayout).background.setTint(itemView.findViewById<LinearLayout>(R.id.driveLinearListLayout).resources.getColor(R.color.green25))
        itemView.findViewById<ImageView>(R.id.imageView4).setColorFilter(itemView.resources.getColor(R.color.colorPrimary))
        itemView.findViewById<TextView>(R.id.driveTimeText).setTextColor(ContextCompat.getColor(itemView.context,R.color.colorPrimary))
        itemView.findViewById<LinearLayout>(R.id.walkListLinearLayout).background.setTint(itemView.findViewById<LinearLayout>(R.id.walkListLinearLayout).resources.getColor(R.color.space50))
        itemView.findViewById<ImageView>(R.id.imageView3).setColorFilter(itemView.resources.getColor(R.color.space900))
        itemView.findViewById<TextView>(R.id.walkTimeText).setTextColor(ContextCompat.getColor(itemView.context,R.color.space900))
        currentMode = Mode.Driving
        card.selectMode = currentMode.toString()

      }
      // Every branch of this block produces the same text: the city name alone when the subtitle
      // is null or empty, otherwise the collab_post_metadata_online string built from name and
      // subtitle. The collaborative check and the "Online" check do not change the result.
      if (list != null && list.isCollaborative()) {
          if (card.nearestCityName.equals("Online")) {
            if(card.nearestCitySubtitle == null || card.nearestCitySubtitle!!.length == 0)
            {
              itemView.findViewById<TextView>(R.id.tvmeta).text = card.nearestCityName
              itemView.findViewById<TextView>(R.id.tvMetaNullImage).text = card.nearestCityName
            } else {
              itemView.findViewById<TextView>(R.id.tvmeta).text = itemView.context.getString(R.string.collab_post_metadata_online, card.nearestCityName, card.nearestCitySubtitle)
              itemView.findViewById<TextView>(R.id.tvMetaNullImage).text = itemView.context.getString(R.string.collab_post_metadata_online, card.nearestCityName, card.nearestCitySubtitle)
            }
          } else {
            if(card.nearestCitySubtitle == null || card.nearestCitySubtitle!!.length == 0)
            {
              itemView.findViewById<TextView>(R.id.tvmeta).text = card.nearestCityName
              itemView.findViewById<TextView>(R.id.tvMetaNullImage).text = card.nearestCityName
            } else {
              itemView.findViewById<TextView>(R.id.tvmeta).text = itemView.context.getString(R.string.collab_post_metadata_online, card.nearestCityName, card.nearestCitySubtitle)
              itemView.findViewById<TextView>(R.id.tvMetaNullImage).text = itemView.context.getString(R.string.collab_post_metadata_online, card.nearestCityName, card.nearestCitySubtitle)
            }
          }
      } else {
          if (card.nearestCityName.equals("Online")) {
            if(card.nearestCitySubtitle == null || card.nearestCitySubtitle!!.length == 0)
            {
              itemView.findViewById<TextView>(R.id.tvmeta).text = card.nearestCityName
              itemView.findViewById<TextView>(R.id.tvMetaNullImage).text = card.nearestCityName
            } else {
              itemView.findViewById<TextView>(R.id.tvmeta).text = itemView.context.getString(R.string.collab_post_metadata_online, card.nearestCityName, card.nearestCitySubtitle)
              itemView.findViewById<TextView>(R.id.tvMetaNullImage).text = itemView.context.getString(R.string.collab_post_metadata_online, card.nearestCityName, card.nearestCitySubtitle)
            }
          } else {
            if(card.nearestCitySubtitle == null || card.nearestCitySubtitle!!.length == 0)
            {
              itemView.findViewById<TextView>(R.id.tvmeta).text = card.nearestCityName
              itemView.findViewById<TextView>(R.id.tvMetaNullImage).text = card.nearestCityName
            } else {
              itemView.findViewById<TextView>(R.id.tvmeta).text = itemView.context.getString(R.string.collab_post_metadata_online, card.nearestCityName, card.nearestCitySubtitle)
              itemView.findViewById<TextView>(R.id.tvMetaNullImage).text = itemView.context.getString(R.string.collab_post_metadata_online, card.nearestCityName, card.nearestCitySubtitle)
            }
          }
      }

      // The global distanceLayout flag shows the distance block, but the check just below can
      // still hide it.
      if (distanceLayout)
      {
        itemView.findViewById<RelativeLayout>(R.id.rl_distance).visibility = View.VISIBLE
      }else
      {
        itemView.findViewById<RelativeLayout>(R.id.rl_distance).visibility = View.GONE
      }
      val clat = card.location?.coordinates?.get(0)
      val clng = card.location?.coordinates?.get(1)

      // Online cards, and cards whose first two coordinates are both exactly 0.0, never show a
      // distance. If the card has no coordinates both values are null, so this test alone does not
      // hide it.
      if (card.online  ||  (clat == 0.0 && clng == 0.0)) {
        itemView.findViewById<RelativeLayout>(R.id.rl_distance).visibility = View.GONE
      }

      itemView.findViewById<Button>(R.id.editButton).visibility = if (editable) View.VISIBLE else View.GONE
      // A card counts as posted when the meta holds a non-empty date for it.
      val alreadyPosted = date.isNotEmpty()
      // Publish appears only in edit mode, for cards not yet posted, on lists whose privacy is not
      // IsMe; the same condition picks the no-photo layout below.
      itemView.findViewById<Button>(R.id.btnPostPublish).visibility = if ((editable && !alreadyPosted && privacy != ListPrivacy.IsMe)) View.VISIBLE else View.GONE
      Log.e("alreadyPosted" , alreadyPosted.toString())
      itemView.findViewById<Button>(R.id.btnPostPublish).setOnClickListener { onPostCard(card) }

      itemView.findViewById<TextView>(R.id.like_count).text = numLikes.toString()

      // Colours reflect the meta's like state at bind time.
      if (liked) {
        itemView.findViewById<ImageView>(R.id.like).setColorFilter(itemView.resources.getColor(R.color.teal500))
        itemView.findViewById<TextView>(R.id.like_count).setTextColor(ContextCompat.getColor(itemView.context,R.color.teal500))
      }
      else {
        itemView.findViewById<ImageView>(R.id.like).setColorFilter(itemView.resources.getColor(R.color.space800))
        itemView.findViewById<TextView>(R.id.like_count).setTextColor(ContextCompat.getColor(itemView.context,R.color.space800))
      }
      val view = itemView
      // Uses the liked value captured at bind time, so until the meta is swapped again every tap
      // sends the same direction. The count on screen is read back, changed by one and written,
      // with unlike clamped at 0, before notifyDataSetChanged rebinds from the unchanged meta. The
      // count text must stay a plain integer or toInt throws.
      itemView.findViewById<ImageView>(R.id.like).setOnClickListener {

        viewPostLog(list, card)
        if (liked) {
          onLikeCard(card, false)
          itemView.findViewById<TextView>(R.id.like_count).text = Math.max(0, itemView.findViewById<TextView>(R.id.like_count).text.toString().toInt() - 1).toString()
          itemView.findViewById<ImageView>(R.id.like).setColorFilter(view.resources.getColor(R.color.space800))
          notifyDataSetChanged()
        }
        else {
          onLikeCard(card, true)
          itemView.findViewById<TextView>(R.id.like_count).text = (itemView.findViewById<TextView>(R.id.like_count).text.toString().toInt() + 1).toString()
          itemView.findViewById<ImageView>(R.id.like).setColorFilter(view.resources.getColor(R.color.teal500))
          notifyDataSetChanged()
        }
      }

      // Comment state is shown only; tapping the icon just logs a view and forwards the card.
      itemView.findViewById<TextView>(R.id.comment_count).text = numRemarks.toString()
      if (commented) {
        itemView.findViewById<ImageView>(R.id.comment).setColorFilter(view.resources.getColor(R.color.teal500))
        itemView.findViewById<TextView>(R.id.comment_count).setTextColor(ContextCompat.getColor(itemView.context,R.color.teal500))
      }
      else {
        itemView.findViewById<ImageView>(R.id.comment).setColorFilter(view.resources.getColor(R.color.space800))
        itemView.findViewById<TextView>(R.id.comment_count).setTextColor(ContextCompat.getColor(itemView.context,R.color.space800))
      }
      itemView.findViewById<ImageView>(R.id.comment).setOnClickListener {
        viewPostLog(list, card)
        onCommentCard(card)
      }

      itemView.findViewById<ImageView>(R.id.share).setOnClickListener {
        viewPostLog(list, card)
        onShareCard(card)
      }
      // The selected state comes from the card itself, while the extra tint depends on the
      // list-level bookmark flag in the meta. That tint is never cleared when the flag is off, so
      // a recycled row can keep it.
      itemView.findViewById<ImageButton>(R.id.gem).setOnClickListener { onSaveCard(card) }
      itemView.findViewById<ImageButton>(R.id.gem).isSelected = card.saved()
      listMeta?.apply {
        if (bookmarked) {
          itemView.findViewById<ImageButton>(R.id.gem).setColorFilter(view.resources.getColor(R.color.colorPrimary))
        }
      }
      // alreadyPosted lets the editor tell new cards from published ones, and the index is the
      // adapter position.
      itemView.findViewById<Button>(R.id.editButton).setOnClickListener { onEditCard(card, alreadyPosted,index) }
      // The row, its name and its write-up all open the card with the counts captured at bind;
      // only the write-up tap also logs a post view. Nothing happens while the list is null.
      view.setOnClickListener { list?.let { onTapCard(card, photos.size, numLikes, numRemarks, commented, liked, it) } }
      itemView.findViewById<TextView>(R.id.name).setOnClickListener { list?.let { onTapCard(card, photos.size, numLikes, numRemarks, commented, liked, it) } }
      itemView.findViewById<TextView>(R.id.writeup).setOnClickListener { viewPostLog(list, card); list?.let { onTapCard(card, photos.size, numLikes, numRemarks, commented, liked, it) } }
      findDimension(photos)

      // The cover is the last stored photo, since the list is reversed before taking the first
      // element.
      var firstPic : Picture? = list?.userPhotosById?.get(card._id)?.reversed()?.firstOrNull()

      // Picks one of three layouts: a cover image with the name over it; no image but publishable,
      // which shows a photo prompt area; or a name-only block, with the overlay name and meta made
      // INVISIBLE so they still take up space.
      if(firstPic != null){
        itemView.findViewById<FrameLayout>(R.id.fm_bg_post).visibility = View.VISIBLE
        itemView.findViewById<FrameLayout>(R.id.fm_bg_post_image).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.name).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tvmeta).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
        // Loads the picture at 850 by 400 into the cover view.
        Temple.loadPicture(view.context, itemView.findViewById<ImageView>(R.id.Img_post), firstPic, 850, 400)
      }  else  {

        itemView.findViewById<FrameLayout>(R.id.fm_bg_post).visibility = View.GONE
        if((editable && !alreadyPosted && privacy != ListPrivacy.IsMe)) {
          itemView.findViewById<FrameLayout>(R.id.fm_bg_post_image).visibility = View.VISIBLE
          itemView.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
          itemView.findViewById<TextView>(R.id.tvmeta).visibility = View.VISIBLE
          itemView.findViewById<TextView>(R.id.name).visibility = View.VISIBLE
        } else {
          itemView.findViewById<TextView>(R.id.tvmeta).visibility = View.INVISIBLE
          itemView.findViewById<TextView>(R.id.name).visibility = View.INVISIBLE
          itemView.findViewById<LinearLayout>(R.id.llName).visibility = View.VISIBLE
          itemView.findViewById<FrameLayout>(R.id.fm_bg_post_image).visibility = View.GONE
        }
      }

      // The write-up comes before the rich previews, and its text may be replaced by the processed
      // version inside setUpWriteUp.
      setUpWriteUp(writeup, onTapUser, onTapLink, onTapEmail,onTapMobile,card,list)
      setUpRichPreview(itemView, richLinks, onTapLink, onTapDeepLink)
    }

    /**
     * Sets the raw write-up first and then runs Slinky.process on the same TextView, so the
     * processor sees the current card's text. When the write-up is empty the view is hidden, but
     * the processor still runs on it.
     */
    private fun setUpWriteUp(writeup: String?, onTapUser: (String, String) -> Unit, onTapLink: (String) -> Unit,onTapEmail: (link: String) -> Unit,onTapMobile: (link: String) -> Unit,card : Card, list: LemiList?) {
      if(writeup != null && writeup.length !=0) {
        itemView.findViewById<TextView>(R.id.writeup).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.writeup).text = writeup
      }  else {
        itemView.findViewById<TextView>(R.id.writeup).visibility = View.GONE
      }


      // A username tap logs a post view and opens the profile with an empty user id, since only
      // the name is known; phone, email and link taps go straight to their callbacks.
      val descText =  Slinky.process(itemView.findViewById<TextView>(R.id.writeup),
        { username -> viewPostLog(list, card); onTapUser("", username) },
        { onTapMobile(it) },
        { onTapEmail(it) },
        { onTapLink(it) },
        true)
      // The processed text replaces the plain text only when the original write-up was non-empty
      // and the processed result is not blank once trimmed.
      if(writeup != null && writeup.length != 0 && descText.toString().trim().length != 0)  {
        itemView.findViewById<TextView>(R.id.writeup).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.writeup).text = descText
      }
    }

    /**
     * Builds a new preview adapter and layout manager on every bind, so previews from a previous
     * card never carry over; an empty list of links shows a visible but empty list.
     */
    private fun setUpRichPreview(itemView: View, richLinks: MutableList<RichPreview>, onTapLink: (String) -> Unit, onTapDeepLink: (String) -> Unit) {
      val savedAdapter = RichPreviewAdapter(itemView.context, { onTapLink(it) }, { onTapDeepLink(it) })
      itemView.findViewById<RecyclerView>(R.id.rv_richLink).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(itemView.context)
      itemView.findViewById<RecyclerView>(R.id.rv_richLink).adapter = savedAdapter
      itemView.findViewById<RecyclerView>(R.id.rv_richLink).visibility =View.VISIBLE
      savedAdapter.swapData(richLinks)
    }
  }

  // Binds the list's title block: owner and collaborators, like, comment and bookmark counters,
  // the description, the sort chooser and the toolbar buttons. It mutates list.liked in place when
  // the like icon is tapped.
  inner class PostsHeaderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    fun bind(list: LemiList,
             onTapUser: (String, String) -> Unit,
             onTapLink: (String) -> Unit,
             onEditIntro: () -> Unit,
             editable: Boolean,
             bookmarked: Boolean,
             followList: () -> Unit,
             OnLikedList: (liked: Boolean, numLikes: Int) -> Unit,
             OnCommentList: (list: LemiList) -> Unit,
             OnBookmarkList: (lists: LemiList, bookmarked:Boolean) -> Unit,
             OnshareList: (list: LemiList) -> Unit,
             OnNewCoverPhoto: () -> Unit, position : Int) {
      itemView.findViewById<TextView>(R.id.title).text = list.title
      itemView.findViewById<TextView>(R.id.location).text = list.location
      // The count of owners plus collaborators decides the "+N" label, whether taps open the
      // collaborator screen or a profile, and whether the follow button is shown.
      val s = list.usersAndCollaborators.size
      list.cards?.filter { listMeta?.dates_by_id?.get(it._id) != null}
      // Counts every card in the list, posted or not, and throws if cards is null. With more than
      // one card the sort chooser replaces the separator.
      val cardSize = list.cards?.size!!
      if(cardSize > 1){
        itemView.findViewById<LinearLayout>(R.id.cvChooseList).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.llseparator).visibility = View.GONE
      } else {
        itemView.findViewById<LinearLayout>(R.id.cvChooseList).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.llseparator).visibility = View.VISIBLE

      }
      // With three people the label reads as the owner's username followed by " + 2".
      if (s > 1) {
        val text = "${list.user?.username} + ${s - 1}"
        itemView.findViewById<TextView>(R.id.username).text = text
      } else {
        itemView.findViewById<TextView>(R.id.username).text = list.user?.username
      }
      isMe = Auth.isMe(itemView.context, list.user?.username ?: "") != Identity.NOT_ME
      // A business owner with a picture shows the avatar, and one without a picture shows
      // initials. Any other owner only gets the avatar load, and the visibility of both views is
      // left as the layout or a previous bind set it.
      if(list.user?.isBusiness == true && list.user?.picture != null) {
        itemView.findViewById<ImageView>(R.id.avatar).let {
          Temple.loadAvatar(it, list.user?.picture, itemView.context)
        }
        itemView.findViewById<ImageView>(R.id.avatar).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_list_placeholder).visibility = View.GONE

      } else if(list.user?.isBusiness == true && list.user?.picture == null)  {
        itemView.findViewById<ImageView>(R.id.avatar).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_list_placeholder).visibility = View.VISIBLE

      } else {
         itemView.context?.let {
            itemView.findViewById<ImageView>(R.id.avatar).let {
              Temple.loadAvatar(it, list.user?.picture, itemView.context)
            }
        }
      }

        itemView.findViewById<TextView>(R.id.tv_list_placeholder)?.text = PlaceholderTheme.initialsFromName(list.user?.name)
        itemView.context?.let {
          PlaceholderTheme.setPlaceholderTheme(it, itemView.findViewById<TextView>(R.id.tv_list_placeholder), list.user?.profile_theme)
        }
          // Visible only when someone besides the owner is attached. This listener is replaced
          // further down by one that opens the collaborators screen by list id.
          itemView.findViewById<Button>(R.id.tv_list_header_view_all_collaborators).visibility = if(list.usersAndCollaborators.size > 1) View.VISIBLE else View.GONE
          itemView.findViewById<Button>(R.id.tv_list_header_view_all_collaborators).setOnClickListener {
            onTapViewCollaborators(list)
          }
          // Counts come from the list itself, not from the meta.
          itemView.findViewById<TextView>(R.id.like_count_header).text = list.num_likes.toString()
          itemView.findViewById<TextView>(R.id.comment_count_header).text = list.num_remarks.toString()
          // Edit mode swaps the bookmark bell for a share icon and shows the reorder link.
          if (editable) {
            itemView.findViewById<ImageView>(R.id.share_header).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.ImgBell_header).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_reorder).visibility = View.VISIBLE
          } else {
            itemView.findViewById<ImageView>(R.id.ImgBell_header).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.share_header).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_reorder).visibility = View.GONE
          }
          if (list.liked) {
            itemView.findViewById<ImageView>(R.id.like_header).setColorFilter(itemView.resources.getColor(R.color.teal500))
            itemView.findViewById<TextView>(R.id.like_count_header).setTextColor(ContextCompat.getColor(itemView.context, R.color.teal500))
          } else {
            itemView.findViewById<ImageView>(R.id.like_header).setColorFilter(itemView.resources.getColor(R.color.space800))
            itemView.findViewById<TextView>(R.id.like_count_header).setTextColor(ContextCompat.getColor(itemView.context, R.color.space800))
          }
          // With the COMMENTS_TAB flag set, the shown count is shifted by one from
          // list.num_remarks according to the COMMENTS flag: 5 remarks shows 6 when COMMENTS is
          // true and 4 when it is false. Without the tab flag the count is left as is, and the
          // icon turns teal only when the list is commented.
          if(COMMENTS_TAB){
            if(COMMENTS){
              itemView.findViewById<ImageView>(R.id.comment_header).setColorFilter(itemView.resources.getColor(R.color.teal500))
              itemView.findViewById<TextView>(R.id.comment_count_header).setTextColor(ContextCompat.getColor(itemView.context, R.color.teal500))
              itemView.findViewById<TextView>(R.id.comment_count_header).text = (list.num_remarks + 1).toString()
            }
            else{
              itemView.findViewById<ImageView>(R.id.comment_header).setColorFilter(itemView.resources.getColor(R.color.space800))
              itemView.findViewById<TextView>(R.id.comment_count_header).setTextColor(ContextCompat.getColor(itemView.context, R.color.space800))
              itemView.findViewById<TextView>(R.id.comment_count_header).text = (list.num_remarks - 1).toString()
            }
          }else{
            if (list.commented) {
              itemView.findViewById<ImageView>(R.id.comment_header).setColorFilter(itemView.resources.getColor(R.color.teal500))
              itemView.findViewById<TextView>(R.id.comment_count_header).setTextColor(ContextCompat.getColor(itemView.context, R.color.teal500))
            }
          }

          // The bell is tinted only when the meta says bookmarked; it is not reset otherwise.
          listMeta?.apply {
            if (this.bookmarked) {

              itemView.findViewById<ImageView>(R.id.ImgBell_header).setColorFilter(itemView.resources.getColor(R.color.teal500))

            }
          }
          // The cover hint is always tappable, but it only asks for a new cover photo in edit
          // mode.
          itemView.findViewById<RelativeLayout>(R.id.relative_image_hint).setOnClickListener {
            if (editable) OnNewCoverPhoto()
          }

          // Flips list.liked in place, passes the new state with 1 or 0, and changes the shown
          // count by one. The colour is picked from the old state before the flip, so liking turns
          // it teal. No redraw is requested, so the text on screen is the only record of the new
          // count.
          itemView.findViewById<ImageView>(R.id.like_header).setOnClickListener {
            var color = if (list.liked) itemView.resources.getColor(R.color.space800) else itemView.resources.getColor(R.color.teal500)
            itemView.findViewById<ImageView>(R.id.like_header).setColorFilter(color)
            itemView.findViewById<TextView>(R.id.like_count_header).setTextColor(color)
            if (list.liked) {
              list.liked = false
              OnLikedList(list.liked, 0)
              itemView.findViewById<TextView>(R.id.like_count_header).text = (itemView.findViewById<TextView>(R.id.like_count_header).text.toString().toInt() - 1).toString()
            }
            else {
              list.liked = true
              OnLikedList(list.liked, 1)
              itemView.findViewById<TextView>(R.id.like_count_header).text = (itemView.findViewById<TextView>(R.id.like_count_header).text.toString().toInt() + 1).toString()
            }
          }
          itemView.findViewById<ImageView>(R.id.comment_header).setOnClickListener {
            OnCommentList(list)
          }

          // Reads the meta's bookmark flag when tapped and asks for the opposite state, tinting
          // the bell to match; while the meta is null the tap does nothing. The meta itself is not
          // changed here.
          itemView.findViewById<ImageView>(R.id.ImgBell_header).setOnClickListener {
            listMeta?.apply {
              if (this.bookmarked) {
                itemView.findViewById<ImageView>(R.id.ImgBell_header).setColorFilter(itemView.resources.getColor(R.color.space800))
                OnBookmarkList(list, false)
              } else {
                itemView.findViewById<ImageView>(R.id.ImgBell_header).setColorFilter(itemView.resources.getColor(R.color.teal500))
                OnBookmarkList(list, true)
              }
            }
          }
          itemView.findViewById<ImageView>(R.id.share_header).setOnClickListener {
            OnshareList(list)
          }

          // The follow button appears only for single-owner lists, and an extra listener notifies
          // the screen when it is used.
          itemView.findViewById<FollowButton>(R.id.bookmark).setAdditionalListener { followList() }
          itemView.findViewById<FollowButton>(R.id.bookmark).setUsername(list.user?.username.toString())
          itemView.findViewById<FollowButton>(R.id.bookmark).visibility = if(list.usersAndCollaborators.size == 1)View.VISIBLE else View.GONE
          // The state is set only when the owner exists and has a follow state; otherwise the
          // button keeps its previous state.
          list.user?.followState()?.let { itemView.findViewById<FollowButton>(R.id.bookmark).setState(it) }
          // An empty description is shown as a greyed placeholder that opens the intro editor, but
          // only in edit mode; read-only viewers get a hidden, empty view.
          if (list.longDescription == null || list.longDescription?.length == 0) {
            setDescColor(R.color.space400)
            itemView.findViewById<TextView>(R.id.desc).visibility = if (editable) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.desc).text = if (editable) itemView.context.getString(R.string.list_desc_placeholder) else ""
            itemView.findViewById<TextView>(R.id.desc).setOnClickListener {
              onEditIntro()
            }
          } else {
            setDescColor(R.color.space900)
            itemView.findViewById<TextView>(R.id.desc).text = list.longDescription

            // Only in edit mode is the description processed by Slinky.process and made to open
            // the intro editor; otherwise it stays plain text without a click listener.
            if (editable) {
              Slinky.process(itemView.findViewById<TextView>(R.id.desc), { onTapUser("", it) }, { onTapMobile(it) }, { onTapEmail(it) }, { onTapLink(it) })
              itemView.findViewById<TextView>(R.id.desc).setOnClickListener {
                onEditIntro()
              }
            }
          }
          // With no update time the argument passed to the format string is null.
          itemView.findViewById<TextView>(R.id.updated).text = itemView.context.getString(R.string.updated_on, list.updated?.let { getRelativeTime(it) })
            itemView.findViewById<ImageView>(R.id.image).let {
              Temple.loadListImage(it, list, itemView.context)
            }
      // The name and the avatar behave the same way: with collaborators they open the collaborator
      // screen by list id, otherwise the owner's profile.
      itemView.findViewById<TextView>(R.id.username).setOnClickListener {

        if (s > 1) {
          onTapCollaborators(list._id)
        } else {
          list.user?.let { (onTapUser(it._id, it.username)) }
        }
      }
        itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener {

          if (s > 1) {
            onTapCollaborators(list._id)
          } else {
            list.user?.let { (onTapUser(it._id, it.username)) }
          }
        }
      itemView.findViewById<Button>(R.id.tv_list_header_view_all_collaborators).setOnClickListener {
          onTapCollaborators(list._id)
        }
        itemView.findViewById<ImageButton>(R.id.btnListMap).setOnClickListener {
          onTapMap()

        }
         // Settings and add are hidden outside edit mode, while back and both map buttons are
         // always wired.
         itemView.findViewById<ImageButton>(R.id.btnListSettings).visibility= (if(editable) View.VISIBLE else View.GONE)
         itemView.findViewById<ImageButton>(R.id.btnListAdd).visibility= (if(editable) View.VISIBLE else View.GONE)

      itemView.findViewById<ImageButton>(R.id.btnListBack).setOnClickListener {
          onTapBack()

        }
         itemView.findViewById<ImageButton>(R.id.btnListSettings).setOnClickListener {
          onTapSetting()

        }
         itemView.findViewById<ImageButton>(R.id.btnListAdd).setOnClickListener {
          onTapAdd()
        }
        itemView.findViewById<Button>(R.id.BtnMap).setOnClickListener {
          onTapMap()

        }

      // Reorder works only in edit mode with the global authorLayout flag on; otherwise the tap is
      // ignored.
      itemView.findViewById<TextView>(R.id.tv_reorder).setOnClickListener{
          if(editable) {
            if(authorLayout) {
              onTapReorder()
            }
          }
      }




     // Chooser indexes map to sort orders: 0 author, 1 distance, 2 alphabetical. Any other index
     // is ignored.
     mChooseListAdapter = ChooseListAdapter(itemView.context) { selected ->
       when (selected) {
         0 -> onTapAuthor()
         1 -> onTapDistance()
         2 -> onTapAlphabetical()
       }
     }
        // The global sortedPosition marks the active chip. When it is 2 the chooser scrolls to the
        // last chip and the map tile switches to the alphabetical icon.
        mChooseListAdapter.swapData(sortedPosition)
      itemView.findViewById<RecyclerView>(R.id.rv_chooseList).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(itemView.context, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
      itemView.findViewById<RecyclerView>(R.id.rv_chooseList).adapter = mChooseListAdapter
      if(sortedPosition == 2) {
        itemView.findViewById<RecyclerView>(R.id.rv_chooseList).scrollToPosition(sortedPosition)
        itemView.findViewById<LinearLayout>(R.id.llMap).setBackgroundResource(R.drawable.ic_map_alphabetical)

      }
      // Applied after the alphabetical check, so when the distance flag is on its icon wins even
      // if sortedPosition is 2.
      if(distanceLayout == true) {
        itemView.findViewById<LinearLayout>(R.id.llMap).setBackgroundResource(R.drawable.ic_map_distance_me)
          itemView.findViewById<LinearLayout>(R.id.llSelectPoint).visibility = View.GONE
      }

    }

    private fun setDescColor(color: Int) {
      // The adapter's context may be null.
      context?.let {
        itemView.findViewById<TextView>(R.id.desc).setTextColor(ContextCompat.getColor(it, color))
      }
    }
  }

  // Only shown for an editable list with no cards. onBindViewHolder never calls this bind, so the
  // placeholder image comes from the layout. When called with a null adapter context, it clears
  // the image.
  inner class EmptyViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    fun bind() {
      itemView
        .findViewById<ImageView>(R.id.empty_list_placeholder)
        .setImageDrawable(context?.getDrawable(R.drawable.emptylist))
    }
  }

  // Footer row after the last card: list title and share link, copy and share buttons, and then
  // the optional essentials and related-list sections.
  inner class PostsShareViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    fun bind(list: LemiList, onCopyLink: (LemiList) -> Unit, onShareList: (LemiList) -> Unit,onRelatedList: (String) -> Unit) {

      itemView.findViewById<TextView>(R.id.tv_list_title).text = list.title
      // The second argument to Shareable.list is false for this footer link.
      itemView.findViewById<TextView>(R.id.tv_list_link).text =  Shareable.list(list,false)
      itemView.findViewById<ImageView>(R.id.iv_list_cover_photo).let {
        Temple.loadList(it, list, itemView.context)
      }

      itemView.findViewById<Button>(R.id.btn_copy_link).setOnClickListener {
        onCopyLink(list)
      }

      itemView.findViewById<Button>(R.id.btn_share).setOnClickListener {
        onShareList(list)

      }

      // Tapping the cover card does the same as the share button.
      itemView.findViewById<CardView>(R.id.card).setOnClickListener {
        onShareList(list)

      }

      // The essentials card is made visible only when there are items; the layout's default
      // visibility covers lists without them.
      if (list.essentials?.items != null && list.essentials?.items!!.size != 0) {
        itemView.findViewById<TextView>(R.id.tv_Essentialstitle).text = list.essentials?.title
        val essentialsListAdapter = EssentialsListAdapter()
        essentialsListAdapter.swapList(list.essentials?.items)
        itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_essentials).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@PostsAdapter.context)
        itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_essentials).adapter = essentialsListAdapter
        itemView.findViewById<CardView>(R.id.card_essentials).visibility = View.VISIBLE
      }

      // The related section is shown only when related exists, its count is not 0, and its lists
      // are non-null and non-empty; otherwise both related containers are hidden.
      val emptyRelatedList = (list.related != null && list.related?.count == 0)
      if (!emptyRelatedList && list.related != null && list.related!!.lists!= null  && list.related?.lists!!.size != 0) {
        itemView.findViewById<RelativeLayout>(R.id.rl_list).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.view_list).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_more_list).text = list.related?.title
        var relatedListAdapter = RelatedListAdapter { listId, _ -> onRelatedList(listId) }
        relatedListAdapter.swapData(list.related?.lists)
        itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_RelatedList).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(itemView.context,
          androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
        itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_RelatedList).adapter = relatedListAdapter
        itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_RelatedList).visibility = View.VISIBLE
        // Scrolls to the global relatedPosition so the carousel returns to the same place after a
        // rebind.
        itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_RelatedList).scrollToPosition(relatedPosition)
      }   else {
        itemView.findViewById<RelativeLayout>(R.id.rl_list).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.view_list).visibility = View.GONE
      }
    }
  }


    // Logs a view_post event with card and list ids, card name and list title. It sends nothing
    // unless both list and card are non-null; a card without a name is logged with an empty name.
    internal fun viewPostLog(list: LemiList?, card: Card?) {
      if (list != null && card != null) {
        FindsAnalytics.logEvent("view_post", mapOf(
          "card" to card._id,
          "list" to list._id,
          "card_name" to (card.name ?: ""),
          "list_title" to list.title
        ))
      }
    }
}
