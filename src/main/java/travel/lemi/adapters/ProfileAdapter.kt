/*
 * Renders a business profile as one vertical RecyclerView: row 0 is a cover slot, row 1 is a
 * header with bio, offers, posts, products, pictures, stories and action buttons, then one row per
 * list in data and a row of locations. The owner feeds it through updateLists, updateOfferLists,
 * updateOwnCardLists, updateUser and the picture and cover notifiers, and each one stores the new
 * state and asks RecyclerView to rebind. getItemViewType picks the row kind for each position from
 * data.size and isMe, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands
 * the stored user, lists and callbacks to that holder. Taps are not handled here but forwarded to
 * the constructor callbacks. The header also reads and clears the shared RELOAD_PEOPLE flag, so
 * how often it rebinds changes what it shows.
 */
package travel.lemi.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListPrivacy
import travel.lemi.models.OfferUser
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.User
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.RELOAD_PEOPLE
import travel.lemi.util.RELOAD_PEOPLE_SAYING
import travel.lemi.util.RELOAD_PRODUCTS
import travel.lemi.util.Temple
import travel.lemi.views.FollowButton
import travel.lemi.views.FollowButtonDelegate

/**
 * The lambdas are only stored and passed to view holders on each bind. isMe switches between the
 * owner's view (edit button, pin, privacy label, business tools) and a visitor's view (follow
 * button). context is only used for the empty-other text, and when it is null that text is set to
 * null.
 */
class ProfileAdapter(val context: Context?,
                     var user: User,
                     private val onTapList: (LemiList) -> Unit,
                     private val onTapPin: (String, Boolean) -> Unit,
                     private val onTapFollowButton: () -> Unit = {},
                     private val followButtonDelegate: FollowButtonDelegate? = null,
                     val isMe : Boolean,
                     private val onEditProfile: (User) -> Unit,
                     private val onTapEmail : (String) -> Unit,
                     private val onTapMobile : (String) -> Unit,
                     private val onTapWebsite : (String) -> Unit,
                     private val onTapFacebook : (String) -> Unit,
                     private val onTapInstagram : (String) -> Unit,
                     private val onSetCoupon : (String) -> Unit,
                     private val onPostLike : (Post) -> Unit,
                     private val onComment : (Post) -> Unit,
                     private val onShare : (Post) -> Unit,
                     private val onTabAvatar : (Post) -> Unit,
                     private val onTabList : (Post) -> Unit,
                     private val onTabPost : (Post) -> Unit,
                     private val onReadMoreStory : (User) -> Unit,
                     private val onManageCustomers : () -> Unit,
                     private val onLoyaltySystem : () -> Unit,
                     private val onViewAllProducts : (User, Boolean) -> Unit,
                     private val onProducts : (String, Boolean) -> Unit,
                     private val onViewMap : (Card) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Pool of seven placeholder drawables; init draws four distinct ones from it, in random order,
    // for the empty-state rows.
    private var dummyList: List<Int> = listOf(
        R.drawable.dummylist1,
        R.drawable.dummylist2,
        R.drawable.dummylist3,
        R.drawable.dummylist4,
        R.drawable.dummylist5,
        R.drawable.dummylist6,
        R.drawable.dummylist7
    )

    // Lists shown as rows from position 2 on. It is public and mutable, but only updateLists also
    // notifies the adapter, so changing it directly leaves the row count stale until a notify
    // call.
    var data: MutableList<LemiList> = ArrayList()
    // Offers and posts are drawn inside the header row; both start empty, so their sections stay
    // hidden until the update methods supply data.
    private var dataOffer: List<OfferUser> = emptyList()
    private var dataPost: List<Post> = emptyList()

    // Holds four entries after init. EmptyMeViewHolder indexes it with position - 1, which for the
    // owner's empty rows at positions 3 and 4 gives indices 2 and 3.
    private var emptyListPictures = ArrayList<Int>()

    init {
        Log.d(TAG, "Creating a new profile adapter")
        // shuffled().take(4) picks without repeats, so the empty rows never show the same
        // placeholder twice; the choice stays fixed for the adapter's lifetime.
        emptyListPictures.addAll(dummyList.shuffled().take(4))
        // Paired with getItemId, which returns the position itself, so an id names a slot rather
        // than a list; after the lists change order, the same id is bound to different data.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each view type maps to one holder class; the cover and any unknown type get the shared
        // skip layout, so they take up a row but show nothing bound here.
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.skip, parent, false)
                SkipViewHolder(view)
            }
            TYPE_EMPTY_ME -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.empty_me_profile_adapter, parent, false)
                EmptyMeViewHolder(view)
            }
            TYPE_EMPTY_OTHER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.empty_other_profile_adapter, parent, false)
                EmptyOtherViewHolder(view)
            }
            TYPE_BUSINESS_COVER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.skip, parent, false)
                BusinessCoverViewHolder(view)
            }
            TYPE_BUSINESS_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.business_profile_header, parent, false)
                BusinessHeaderViewHolder(view)
            }
            TYPE_BUSINESS_LOCATION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.business_profile_location, parent, false)
                BusinessLocationViewHolder(view)
            }

            TYPE_BUSINESS_LIST -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_lists, parent, false)
                BusinessListViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.skip, parent, false)
                SkipViewHolder(view)
            }
        }
    }

    // Must agree with getItemViewType. With n lists: cover, header, n list rows and a location
    // row, so 4 lists give 7 rows. With no lists, the owner gets cover, header, location and two
    // empty-state rows (5), and a visitor gets only the first three.
    override fun getItemCount(): Int {
        return if (data.isEmpty()) {
            if (isMe) 5 else 3
        } else {
            data.size + 3
        }
    }

    // Replaces the lists with user.collections, where null means no lists, and stores the user so
    // the header and location rows read the same object. A full rebind follows because the row
    // count may change.
    fun updateLists(user: User) {
        Log.d(TAG, "Clearing ${data.size} and adding ${user.collections?.size}")
        this.user = user
        this.data.clear()
        this.data.addAll(user.collections ?: emptyList())
        notifyDataSetChanged()
    }

    // Stores offers for the header; the full rebind makes the next header bind rebuild the offer
    // carousel.
    fun updateOfferLists(offerUser : List<OfferUser>){
        this.dataOffer = offerUser
        notifyDataSetChanged()
    }

    // Stores posts for the header's people-saying carousel, which is only rebuilt while
    // RELOAD_PEOPLE is true, so new posts alone may not change what is shown.
    fun updateOwnCardLists(post : List<Post>){
        this.dataPost = post
        notifyDataSetChanged()
    }

    // Rebinds only position 1, the header, where the name, bio and photos are drawn; list and
    // location rows keep showing the previous user until another notify.
    fun updateUser(userWithNewBio: User) {
        this.user = userWithNewBio
        notifyItemChanged(1)
    }

    // Dispatches by holder class. List rows take data[position - 2] because the cover and header
    // fill positions 0 and 1, so position 2 binds the first list. Empty-state rows get position -
    // 1 as their picture index.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListViewHolder -> if (user.isBusiness()) holder.bind(data[position - 3], onTapList, onTapPin, isMe)
            is EmptyMeViewHolder -> holder.bind(position-1)
            is EmptyOtherViewHolder -> holder.bind()
            is BusinessHeaderViewHolder -> holder.bind(user, onTapFollowButton, followButtonDelegate, onEditProfile, onSetCoupon,
                onPostLike, onComment, onShare, onTabAvatar, onTabList, onTabPost, onReadMoreStory, onManageCustomers, onLoyaltySystem, onViewAllProducts, onProducts)
            is BusinessLocationViewHolder -> holder.bind(user, onTapEmail, onTapMobile, onTapWebsite, onTapFacebook, onTapInstagram, onViewMap)
            is SkipViewHolder -> holder.bind()
            is BusinessListViewHolder -> holder.bind(position, data[position - 2], onTapList, onTapPin, isMe)

        }
    }

    // Position layout: 0 is the cover, 1 the header. With n lists, positions 2..n+1 are lists and
    // n+2 is locations; for n = 3 that puts lists at 2, 3 and 4 and locations at 5. Without lists,
    // position 2 is locations and later positions are empty-state rows for the owner or for a
    // visitor.
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> TYPE_BUSINESS_COVER
            position == 1 -> TYPE_BUSINESS_HEADER
            else -> {
                if (data.isEmpty()) {
                    if (position == 2) TYPE_BUSINESS_LOCATION else if (isMe) TYPE_EMPTY_ME else TYPE_EMPTY_OTHER
                } else {
                    // Lists start at 2, so the last list row is at n + 1.
                    if (position <= data.size + 1) {
                        TYPE_BUSINESS_LIST
                    } else if (data.size + 2 == position) {
                        TYPE_BUSINESS_LOCATION
                    } else {
                        TYPE_BUSINESS_LIST
                    }
                }

            }
        }

    }

    // A null picture leaves the user unchanged but still triggers a full rebind. The change is
    // written into the same User object the caller passed in.
    fun notifyNewPicture(picture: Picture?) {
        if (picture != null) {
            this.user.picture = picture
        }
        notifyDataSetChanged()
    }

    // Same pattern as notifyNewPicture, for the cover photo that the header reads.
    fun notifyNewCover(picture: Picture?) {
        if (picture != null) {
            this.user.coverPhoto = picture
        }
        notifyDataSetChanged()
    }

    // The position doubles as the stable id declared in init.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Binds a list card: title, location, view count, image, privacy label and pin for the owner,
    // and up to three collaborator avatars. BusinessListViewHolder repeats this body and adds the
    // first-row heading.
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(list: LemiList, onTapList: (LemiList) -> Unit, onTapPin: (String, Boolean) -> Unit, isMe: Boolean) {
            // The pin is visible only on the owner's own profile.
            itemView.findViewById<ImageView>(R.id.pin).visibility = if(isMe) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.title).text = list.title
            itemView.findViewById<TextView>(R.id.location).text = list.location
            // The eye icon and view count are hidden for lists whose privacy is IsMe.
            itemView.findViewById<ImageView>(R.id.eye).visibility = if (list.privacy != ListPrivacy.IsMe) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.num_views).visibility = if (list.privacy != ListPrivacy.IsMe) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.num_views).text = list.numberOfViewsFormatted
            Temple.loadListImage(imageView = itemView.findViewById(R.id.image), lemiList = list, context = itemView.context)
            itemView.setOnClickListener { onTapList(list) }

            // Privacy and pin
            if (isMe) {
                // The when is used as a value with no else branch, so it must cover every
                // ListPrivacy value; a new value needs a branch here.
                itemView.findViewById<TextView>(R.id.privacy).text = when(list.privacy) {
                    ListPrivacy.IsMe -> itemView.resources.getString(R.string.privacy_me)
                    ListPrivacy.IsPublic -> itemView.resources.getString(R.string.privacy_public)
                    ListPrivacy.IsFollowing -> itemView.resources.getString(R.string.privacy_following)
                }
                updatePinDrawable(list.pinned)
                // Sends the inverted pinned state, so the callback gets the wanted new state. The
                // drawable changes only when the list is bound again with its updated pinned
                // value.
                itemView.findViewById<ImageView>(R.id.pin).setOnClickListener { onTapPin(list._id, !list.pinned) }
            } else {
                // Cleared for visitors because holders are reused and may still carry the owner's
                // label.
                itemView.findViewById<TextView>(R.id.privacy).text = ""
            }

            // Collaborators
            val numCollaborators = list.usersAndCollaborators.size
            // A single collaborator shows no avatars. From two on, groups 1 and 2 and the count
            // appear, and group 3 appears from three. For example, 2 shows avatars 1 and 2 and the
            // text "2". Entries are cast to User, so any other element type throws
            // ClassCastException.
            itemView.findViewById<Group>(R.id.group_collab_1).visibility = if (numCollaborators >= 2) View.VISIBLE else View.GONE
            itemView.findViewById<Group>(R.id.group_collab_2).visibility = if (numCollaborators >= 2) View.VISIBLE else View.GONE
            itemView.findViewById<Group>(R.id.group_collab_3).visibility = if (numCollaborators >= 3) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_collab_number).visibility = if (numCollaborators >= 2) View.VISIBLE else View.GONE
            if (numCollaborators >= 2) {
                Temple.loadAvatar(itemView.findViewById(R.id.collab_avatar_1), (list.usersAndCollaborators[0] as User).picture, itemView.context)
                Temple.loadAvatar(itemView.findViewById(R.id.collab_avatar_2), (list.usersAndCollaborators[1] as User).picture, itemView.context)
            }
            if (numCollaborators >= 3) {
                Temple.loadAvatar(itemView.findViewById(R.id.collab_avatar_3), (list.usersAndCollaborators[2] as User).picture, itemView.context)
            }
            itemView.findViewById<TextView>(R.id.tv_collab_number).text = numCollaborators.toString()
        }

        /**
         * Picks the pinned or unpinned drawable from the flag passed in.
         */
        private fun updatePinDrawable(isPinned: Boolean) {
            itemView.findViewById<ImageView>(R.id.pin).setImageDrawable(ContextCompat.getDrawable(itemView.context, if (isPinned) R.drawable.pin_pinned else R.drawable.pin_unpinned))
        }
    }

    // Empty-state row for the owner when there are no lists; its picture comes from
    // emptyListPictures.
    inner class EmptyMeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * position already arrives as adapter position - 1; an index beyond 3 would throw
         * IndexOutOfBoundsException.
         */
        fun bind(position: Int) {
            val image = itemView.findViewById<ImageView>(R.id.empty_profile_adapter_image)
            image.setImageDrawable(ContextCompat.getDrawable(itemView.context, emptyListPictures[position]))
            // For business users the image is hidden after being set, so the row shows without a
            // picture.
            if (user.isBusiness()) {
                val emptyImage = itemView.findViewById<ImageView>(R.id.empty_profile_adapter_image)
                emptyImage.visibility = View.GONE
            }
        }
    }

    // Empty-state row for a visitor, with text built from the user's name.
    inner class EmptyOtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            val emptyText = itemView.findViewById<TextView>(R.id.tv_empty_other_adpater_text)
            // The name is formatted into the string resource; when context is null the text is set
            // to null.
            emptyText.text = context?.getString(R.string.x_has_no_lists_yet, user.name)

            // For business users the message is hidden after being set.
            if (user.isBusiness()) {
                val emptyText = itemView.findViewById<TextView>(R.id.tv_empty_other_adpater_text)
                emptyText.visibility = View.GONE
            }
        }
    }

    inner class BusinessHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Draws the whole header on each bind. The user parameter shadows the adapter's user,
         * while dataOffer, dataPost and isMe are still read from the adapter itself.
         */
        fun bind(user: User,
                 onTapFollowButton: () -> Unit,
                 followButtonDelegate: FollowButtonDelegate?,
                 onEditProfile: (User) -> Unit,
                 onSetCoupon : (String) -> Unit,
                 onPostLike : (Post) -> Unit,
                 onComment : (Post) -> Unit,
                 onShare : (Post) -> Unit,
                 onTabAvatar : (Post) -> Unit,
                 onTabList : (Post) -> Unit,
                 onTabPost : (Post) -> Unit,
                 onReadMoreStory : (User) -> Unit,
                 onManageCustomers : () -> Unit,
                 onLoyaltySystem : () -> Unit,
                 onViewAllProducts : (User, Boolean) -> Unit,
                 onProducts : (String, Boolean) -> Unit
        ){
            // The initials placeholder is set first and is hidden below only when the user has a
            // picture.
            itemView.findViewById<TextView>(R.id.tv_profile_photo_placeholder).text = PlaceholderTheme.initialsFromName(user.name)

            itemView.context?.let { PlaceholderTheme.setPlaceholderTheme(it, itemView.findViewById<TextView>(R.id.tv_profile_photo_placeholder), user.profile_theme) }

            itemView.findViewById<TextView>(R.id.tv_name).text = user.name

            itemView.findViewById<TextView>(R.id.tv_username).text = user.usernameat()

            user.picture?.let {
                Temple.loadAvatar(itemView.findViewById<ImageView>(R.id.iv_profile_photo), it,  itemView.context,180)
                itemView.findViewById<TextView>(R.id.tv_profile_photo_placeholder).visibility = View.GONE

            }

            // Without a cover photo, profile_theme picks one of four built-in drawables; any other
            // theme value leaves whatever image the view already had.
            user.coverPhoto?.let {

                itemView.findViewById<ImageView>(R.id.iv_cover_photo).visibility = View.VISIBLE
                Temple.loadPicture(itemView.context, itemView.findViewById<ImageView>(R.id.iv_cover_photo), it, 1200,1440)
            } ?: run {
                if (user.profile_theme.equals("orange")) {
                    itemView.findViewById<ImageView>(R.id.iv_cover_photo).setImageResource(R.drawable.ic_cover_orange)
                } else if (user.profile_theme.equals("teal")) {
                    itemView.findViewById<ImageView>(R.id.iv_cover_photo).setImageResource(R.drawable.ic_cover_teal)
                } else if (user.profile_theme.equals("yellow")) {
                    itemView.findViewById<ImageView>(R.id.iv_cover_photo).setImageResource(R.drawable.ic_cover_yellow)
                } else if (user.profile_theme.equals("blue")) {
                    itemView.findViewById<ImageView>(R.id.iv_cover_photo).setImageResource(R.drawable.ic_cover_blue)
                }
            }

            // For visitors a null or empty bio becomes empty text; for the owner the bio is set as
            // it is.
            if (!isMe){
                if (user.bio == null || user.bio?.length == 0) {
                    itemView.findViewById<TextView>(R.id.tv_about).text = ""
                }else if (user.bio != null){
                    itemView.findViewById<TextView>(R.id.tv_about).text = user.bio
                }
            }else{
                itemView.findViewById<TextView>(R.id.tv_about).text = user.bio
            }

            // A new offer adapter is created on each header bind. Coupon taps pass only their
            // first argument to onSetCoupon.
            if(!dataOffer.isEmpty()){
                OfferUserListAdapter(
                    onClick = { coupon, _ -> onSetCoupon(coupon) }
                ).also {
                    it.swapData(dataOffer)
                    itemView.findViewById<RecyclerView>(R.id.rv_offer).setLayoutManager (LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false))
                    itemView.findViewById<RecyclerView>(R.id.rv_offer).adapter = it
                    itemView.findViewById<RecyclerView>(R.id.rv_offer).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvLatest).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvEnjoy_lbl).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.cvOffer).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvEnjoy_lbl).text = itemView.context?.getString(R.string.enjoy_coupons_at_this_biz, user.name)

                }
            }

            // Each post callback forwards the Post to the matching constructor lambda and drops
            // the second argument; the first callback does nothing.
            if(!dataPost.isEmpty()) {
                PeopleSayingListAdapter(
                    {},
                    { post, _ -> onPostLike(post) },
                    { post, _ -> onComment(post) },
                    { onShare(it) },
                    { onTabAvatar(it) },
                    { onTabList(it) },
                    { post, _ -> onTabPost(post) }
                ).also {
                    // RELOAD_PEOPLE is a shared flag from travel.lemi.util. This block runs only
                    // while it is true and then clears it, so later rebinds keep the carousel
                    // already attached instead of rebuilding it. The scroll position comes from
                    // RELOAD_PEOPLE_SAYING.
                    if (RELOAD_PEOPLE) {
                        it.swapData(dataPost)
                        itemView.findViewById<RecyclerView>(R.id.rv_peopleSaying).setLayoutManager(
                            LinearLayoutManager(
                                itemView.context,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )
                        )

                        itemView.findViewById<RecyclerView>(R.id.rv_peopleSaying).adapter = it
                        itemView.findViewById<RecyclerView>(R.id.rv_peopleSaying).scrollToPosition(
                            RELOAD_PEOPLE_SAYING
                        )
                        itemView.findViewById<LinearLayout>(R.id.people_saying).visibility =
                            View.VISIBLE
                        RELOAD_PEOPLE = false
                    }
                }
            }

            // The products section appears only for a non-empty list. Its label gets the product
            // count, and taps forward the product with isMe. The scroll position comes from
            // RELOAD_PRODUCTS.
            if(user.business_products != null){
                if( !user.business_products!!.isEmpty()){
                    itemView.findViewById<TextView>(R.id.tvProducts).text = itemView.context?.getString(R.string.profile_products, user.business_products!!.size)
                    ProductsListAdapter(0, onTab = { product, _ -> onProducts(product, isMe) })
                        .also {
                            it.swapData(user.business_products!!, user)
                            itemView.findViewById<RecyclerView>(R.id.rv_Products).setLayoutManager (LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false))
                            itemView.findViewById<RecyclerView>(R.id.rv_Products).adapter = it
                            itemView.findViewById<RecyclerView>(R.id.rv_Products).scrollToPosition(RELOAD_PRODUCTS)
                            itemView.findViewById<LinearLayout>(R.id.cvProducts).visibility = View.VISIBLE

                        }
                }
            }

            // The three-column picture grid also depends on RELOAD_PEOPLE, which the posts block
            // above may have just cleared. With posts present and the flag true, the grid is
            // skipped on this bind, so moving this block above the posts block changes when
            // pictures appear.
            if(user.business_pictures != null){
                if(RELOAD_PEOPLE) {
                    if (user.business_pictures.isNotEmpty()) {
                        LookInsideListAdapter(context = itemView.context)
                            .also {
                                it.swapData(user.business_pictures ?: emptyList())
                                itemView.findViewById<RecyclerView>(R.id.rv_lookinside)
                                    .setLayoutManager(
                                        GridLayoutManager(
                                            itemView.context,
                                            3
                                        )
                                    )
                                itemView.findViewById<RecyclerView>(R.id.rv_lookinside).adapter = it
                                itemView.findViewById<LinearLayout>(R.id.look_inside).visibility = View.VISIBLE

                            }
                    }
                }
            }

            // The story carousel is built only when the first story's text is neither "" nor the
            // literal string "null", and tv_Story then shows that text.
            if (user.stories != null) {

                if (user.stories.isNotEmpty()) {
                    if(!user.stories[0].text.equals("") && !user.stories[0].text.equals("null")){
                        OurStoryListAdapter(
                            0,
                            user = user,
                            onClick = { onReadMoreStory(user) }
                        ).also {
                            it.swapData(user.stories)
                            itemView.findViewById<RecyclerView>(R.id.rv_OurStory)
                                .setLayoutManager(
                                    LinearLayoutManager(
                                        itemView.context,
                                        LinearLayoutManager.HORIZONTAL,
                                        false
                                    )
                                )
                            itemView.findViewById<RecyclerView>(R.id.rv_OurStory).adapter = it
                            itemView.findViewById<LinearLayout>(R.id.our_story).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tv_Story).text = user.stories[0].text

                        }
                    }
                    itemView.findViewById<LinearLayout>(R.id.our_story).visibility = if (!user.stories[0].text.isNullOrEmpty()) View.VISIBLE else View.GONE

                }
            }

            // The view-all and edit listeners are attached on every bind, whether or not their
            // buttons are visible.
            itemView.findViewById<Button>(R.id.btn_view_all_products).setOnClickListener { onViewAllProducts(user, isMe) }

            itemView.findViewById<Button>(R.id.btn_edit_profile).setOnClickListener { onEditProfile(user) }
            // The edit button shows only for the owner and only when isUniversal() returns false;
            // INVISIBLE keeps its space in the layout.
            itemView.findViewById<Button>(R.id.btn_edit_profile).visibility = if (isMe && user.isUniversal() == false) View.VISIBLE else View.INVISIBLE

            // For visitors the follow button gets the extra tap listener, the username and the
            // state from followState() with the delegate. It is hidden when the user is blocked.
            if (!isMe) {
                itemView.findViewById<FollowButton>(R.id.btn_follow).setAdditionalListener(onTapFollowButton)
                itemView.findViewById<FollowButton>(R.id.btn_follow).setUsername(user.username)
                itemView.findViewById<FollowButton>(R.id.btn_follow).setState(user.followState(), callback = followButtonDelegate)
                itemView.findViewById<FollowButton>(R.id.btn_follow).visibility = if (user.blocked) View.GONE else View.VISIBLE
            }
            // The owner never sees the follow button.
            if(isMe){
                itemView.findViewById<FollowButton>(R.id.btn_follow).visibility = View.GONE
            }
            itemView.findViewById<Button>(R.id.btn_read_more).setOnClickListener { onReadMoreStory(user) }
            // The business tools section is shown only to the owner; its icon listeners are
            // attached either way.
            itemView.findViewById<TextView>(R.id.tvYourbusiness).visibility = if(isMe) View.VISIBLE else View.GONE
            itemView.findViewById<LinearLayout>(R.id.your_business_tools).visibility = if(isMe) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.iv_Manage).setOnClickListener { onManageCustomers() }
            itemView.findViewById<ImageView>(R.id.iv_loyalty_system).setOnClickListener { onLoyaltySystem() }
        }
    }
    // Location row: a label with the card count plus a vertical list of business cards whose taps
    // go to the contact and map callbacks.
    inner class BusinessLocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(user: User,
                 onTapEmail: (String) -> Unit,
                 onTapMobile: (String) -> Unit,
                 onTapWebsite: (String) -> Unit,
                 onTapFacebook: (String) -> Unit,
                 onTapInstagram: (String) -> Unit,
                 onViewMap: (Card) -> Unit
        ){

            // A new locations adapter is built on each bind, so rebinding resets that inner list.
            BusinessLocationsAdapter(
                onTapEmail = onTapEmail,
                onTapMobile = onTapMobile,
                onTapWebsite =  onTapWebsite,
                onTapFacebook = onTapFacebook,
                onTapInstagram = onTapInstagram,
                onViewMap = onViewMap

            ).also {
                // With null cards the label keeps its layout text and card_location is not made
                // visible here.
                user.business_cards?.let { cards ->

                    itemView.findViewById<TextView>(R.id.tv_location_lbl).text =
                        itemView.context.resources.getQuantityString(R.plurals.location,
                            cards.size,
                            cards.size)

                    // If the first card is online, the online text replaces the plural count
                    // label. For example, 3 offline cards give the plural resource for 3.
                    // card_location becomes visible only when there is at least one card.
                    if (cards.isNotEmpty()) {

                        if (cards[0].online) {

                            itemView.findViewById<TextView>(R.id.tv_location_lbl).text =
                                itemView.context.getString(R.string.online_Business)
                        }
                        else {

                            itemView.findViewById<TextView>(R.id.tv_location_lbl).text =
                                itemView.context.resources.getQuantityString(R.plurals.location,
                                    cards.size,
                                    cards.size)
                        }

                        itemView.findViewById<CardView>(R.id.card_location).visibility = View.VISIBLE
                    }

                }
                // Null cards are passed as an empty list, so the inner adapter always gets a
                // non-null list.
                it.swapData(user.business_cards?: emptyList())
                itemView.findViewById<RecyclerView>(R.id.rv_locations).setLayoutManager (LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false))
                itemView.findViewById<RecyclerView>(R.id.rv_locations).adapter = it
                // With no lists the location row sits right after the header, and the spacer is
                // hidden.
                if(data.isEmpty()) {
                    itemView.findViewById<LinearLayout>(R.id.space2).visibility = View.GONE
                }
            }
        }
    }

    // List row used for positions 2..n+1; it adds the first-row heading to the list card binding.
    inner class BusinessListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * position is the adapter position, which is used only to find the first list row.
         */
        fun bind(position: Int, list: LemiList, onTapList: (LemiList) -> Unit, onTapPin: (String, Boolean) -> Unit, isMe: Boolean) {
            itemView.findViewById<ImageView>(R.id.pin).visibility = if(isMe) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.title).text = list.title
            itemView.findViewById<TextView>(R.id.location).text = list.location
            itemView.findViewById<ImageView>(R.id.eye).visibility = if (list.privacy != ListPrivacy.IsMe) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.num_views).visibility = if (list.privacy != ListPrivacy.IsMe) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.num_views).text = list.numberOfViewsFormatted
            Temple.loadListImage(imageView = itemView.findViewById(R.id.image), lemiList = list, context = itemView.context)
            itemView.setOnClickListener { onTapList(list) }

            // Privacy and pin
            if (isMe) {
                itemView.findViewById<TextView>(R.id.privacy).text = when(list.privacy) {
                    ListPrivacy.IsMe -> itemView.resources.getString(R.string.privacy_me)
                    ListPrivacy.IsPublic -> itemView.resources.getString(R.string.privacy_public)
                    ListPrivacy.IsFollowing -> itemView.resources.getString(R.string.privacy_following)
                }
                updatePinDrawable(list.pinned)
                // Sends the inverted pinned state; the drawable updates only after the list is
                // bound again.
                itemView.findViewById<ImageView>(R.id.pin).setOnClickListener { onTapPin(list._id, !list.pinned) }
            } else {
                itemView.findViewById<TextView>(R.id.privacy).text = ""
            }

            // Collaborators
            val numCollaborators = list.usersAndCollaborators.size
            // Same collaborator thresholds as ListViewHolder: avatars from two collaborators on, a
            // third avatar from three.
            itemView.findViewById<Group>(R.id.group_collab_1).visibility = if (numCollaborators >= 2) View.VISIBLE else View.GONE
            itemView.findViewById<Group>(R.id.group_collab_2).visibility = if (numCollaborators >= 2) View.VISIBLE else View.GONE
            itemView.findViewById<Group>(R.id.group_collab_3).visibility = if (numCollaborators >= 3) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_collab_number).visibility = if (numCollaborators >= 2) View.VISIBLE else View.GONE
            if (numCollaborators >= 2) {
                Temple.loadAvatar(itemView.findViewById(R.id.collab_avatar_1), (list.usersAndCollaborators[0] as User).picture, itemView.context)
                Temple.loadAvatar(itemView.findViewById(R.id.collab_avatar_2), (list.usersAndCollaborators[1] as User).picture, itemView.context)
            }
            if (numCollaborators >= 3) {
                Temple.loadAvatar(itemView.findViewById(R.id.collab_avatar_3), (list.usersAndCollaborators[2] as User).picture, itemView.context)
            }

            itemView.findViewById<TextView>(R.id.tv_collab_number).text = numCollaborators.toString()

            // The blob image and tv_list heading show only on position 2, the first list row, so
            // they appear once above all the lists.
            itemView.findViewById<ImageView>(R.id.img_blob).visibility = if(position == 2) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_list).visibility = if(position == 2) View.VISIBLE else View.GONE
            
        }

        private fun updatePinDrawable(isPinned: Boolean) {
            itemView.findViewById<ImageView>(R.id.pin).setImageDrawable(ContextCompat.getDrawable(itemView.context, if (isPinned) R.drawable.pin_pinned else R.drawable.pin_unpinned))
        }
    }

    // Placeholder holder for types without their own binding; its bind sets nothing.
    inner class SkipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {

        }
    }

    // Holds the cover slot at position 0; its bind sets nothing.
    inner class BusinessCoverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {

        }
    }

    // View type ids returned by getItemViewType and matched in onCreateViewHolder; a type without
    // its own branch falls back to the skip layout.
    companion object {

        private const val TAG = "ProfileAdapter"
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        const val TYPE_EMPTY_ME = 2
        const val TYPE_EMPTY_OTHER = 3
        const val TYPE_PUCK = 4
        const val TYPE_BUSINESS_COVER = 5
        const val TYPE_BUSINESS_HEADER = 6
        const val TYPE_BUSINESS_LIST = 7
        const val TYPE_BUSINESS_LOCATION = 8

    }

}
