/*
 * Shows one place card, either alone or as a post inside a list, and wires every action on that
 * screen. onCreateView inflates the layout once and reads the navigation arguments into mPost,
 * mCard and mList. onViewCreated fills the views from those fields and starts the network calls
 * for list meta, the full collection, the owner's offers and other posts about the card. Each
 * request runs through ApiManager on the io scheduler, delivers on the main thread and is kept in
 * calls until onDestroy clears it. Taps arriving through the FeedItemDelegate and DeepLinkListener
 * callbacks mostly become navigation actions, while the globals RELOAD_OFFERS,
 * RELOAD_PEOPLE_SAYING and RELOAD_PEOPLE steer list scrolling and adapter rebuilds.
 */
package travel.lemi.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.stfalcon.imageviewer.StfalconImageViewer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_post.view.*
import travel.lemi.R
import travel.lemi.activities.FirebaseAuthActivity
import travel.lemi.activities.LibraryActivity
import travel.lemi.activities.LinkType
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.CarouselAdapter
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.adapters.OfferUserListAdapter
import travel.lemi.adapters.PeopleSayingListAdapter
import travel.lemi.adapters.RichPreviewAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.Invite
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.RichPreview
import travel.lemi.models.Suggested
import travel.lemi.util.COMMENTS
import travel.lemi.util.COMMENTS_TAB
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.DeepLinkUtil
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.POST_TO_SELF
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.RELOAD_OFFERS
import travel.lemi.util.RELOAD_PEOPLE
import travel.lemi.util.RELOAD_PEOPLE_SAYING
import travel.lemi.util.Shareable
import travel.lemi.util.Slinky
import travel.lemi.util.Temple
import travel.lemi.util.copyToClipboard
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.findDimension
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.util.openBrowser
import travel.lemi.util.openDialer
import travel.lemi.util.sendEmail
import travel.lemi.util.slideBottom
import travel.lemi.util.toPx
import travel.lemi.views.FollowButton

/**
 * Acts as FeedItemDelegate so the adapters on this screen can report taps back here, and as
 * DeepLinkListener so deepLinkUtil can hand back the link type it resolved.
 */
class PostFragment : Fragment(), FeedItemDelegate, DeepLinkListener {

    companion object {
        private const val FRAGMENT_DIALOG = "fragment_dialog"
        /**
         * Log tag used by onLikeCard; other log calls in this class pass their own literal tags.
         */
        private const val TAG = "PostFragment"
    }


    /**
     * Set by getMeta once the list meta arrives: the collaborator recorded for this post in a
     * collaborative list, otherwise the post author. It stays null until then, so
     * openAuthorProfile does nothing before the meta loads.
     */
    private var authorUsername: String? = null
    /**
     * Read from the arguments. When true, onViewCreated hides the list title, cover, meta line,
     * write-up and like/comment counters, shows btn_add instead, and keeps the bottom save bar
     * hidden.
     */
    private var hasAddButton: Boolean = false
    /**
     * Read from the arguments. When true, openMap simply navigates up instead of pushing a new map
     * screen.
     */
    private var cameFromMap : Boolean = false
    /**
     * True when no post argument was passed. The card then comes straight from the arguments,
     * mList stays null, and every control that needs a post or list is hidden.
     */
    private var cardOnlyMode : Boolean = false
    private var isCustomCard : Boolean = false
    /**
     * Set in onViewCreated for both IS_ME and IS_ME_PERSONAL. It controls which actions
     * showMoreActions offers and whether getCollectionPost hides the bookmark button.
     */
    private var isMe: Boolean = false

    /**
     * The card on display. In post mode it is the post's relatedCard; in card-only mode it comes
     * from the card argument and can remain null.
     */
    var mCard: Card? = null
    /**
     * The post's related collection. It is null in card-only mode, which disables list-based
     * actions such as the save sheet and the list map.
     */
    var mList: LemiList? = null
    /**
     * Filled by getMeta. openMap needs it to open the list map, and bookmarkList updates its
     * bookmarked flag.
     */
    private var mMeta: ListMeta? = null
    private var mOtherPostsAdapter: RichPreviewAdapter? = null
    var mPost: Post? = null
    /**
     * Created only when getOffer receives a non-empty result, so nothing may read it before that
     * point.
     */
    private lateinit var offerUserListAdapter: OfferUserListAdapter
    /**
     * Created only when renderRichLink gets a non-empty preview list.
     */
    private lateinit var richLinkAdapter: RichPreviewAdapter

    /**
     * Inflated once and then kept. onCreateView returns this same view on later passes, so
     * listeners, chips and loaded content survive back navigation, but onViewCreated still runs
     * again each time.
     */
    private lateinit var viewOfLayout: View

    /**
     * Every request is added here. clear() in onDestroy disposes the pending ones and leaves the
     * container reusable.
     */
    private val calls: CompositeDisposable = CompositeDisposable()
    /**
     * Built in onCreateView with this fragment as its listener. onTapDeepLink forwards to it, and
     * the resolved result comes back through the onLinkType* callbacks.
     */
    private lateinit var deepLinkUtil: DeepLinkUtil

    /**
     * Deep Link Listener Implementation
     */
    override fun onLinkTypeUnknown(type: LinkType, url: String) {
        // A URL containing "https" anywhere, not only as its scheme, opens in the in-app web
        // screen. Every other URL goes to an external browser through openBrowser.
        if (url.contains("https")) {
            findNavController().navigate(PostFragmentDirections.postToWeb(url))
        } else {
            openBrowser(activity, url)
        }
    }

    /**
     * gotoUsername decides whether the name leads to another user's page or to one of the two
     * own-profile variants.
     */
    override fun onLinkTypeUsername(username: String) {
        gotoUsername(username = username)
    }

    /**
     * Opens a new post screen for the linked post with no card argument; type and lemiList are
     * ignored.
     */
    override  fun onLinkTypePost(post: Post, type: LinkType, lemiList: LemiList) {
        findNavController().navigateSafely(PostFragmentDirections.postToPost(post, null))
    }

    override fun onLinkTypeCard(card: Card, type: LinkType) {
        // Opens a card-only post screen: post null, card set, no list, and no add button.
        findNavController().navigateSafely(PostFragmentDirections.postToPost(null, card, null, false))
    }

    /**
     * Only s is used, as the list id; type, listForComment and comments are ignored.
     */
    override fun onLinkTypeList(
        type: LinkType,
        listForComment: LemiList,
        comments: Boolean,
        s: String?
    ) {
        // A null id means there is nothing to open, so the tap is silently dropped.
        if (s != null) {
            findNavController().navigateSafely(PostFragmentDirections.postToList(s, null, false, null, null))
        }
    }

    /**
     * Called when a deep link could not be resolved; the user sees only a generic error toast.
     */
    override fun onNullException() {
        Toast.makeText(requireContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
    }

    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException here.
     */
    override fun onTapFollowButton() {
        (activity as MainActivity).didTapFollowUser = true
    }

    /**
     * sendEmail receives the current context, which can be null if the fragment is detached.
     */
    override fun onTapEmail(emailAddress: String) {
        sendEmail(context, emailAddress)
    }

    override fun onTapMobile(phoneNumber: String) {
        openDialer(context, phoneNumber)
    }

    /**
     * When checked, the icon switches to teal and the write-up is sent for translation to the
     * target language. On success the translated text replaces the write-up, is stored on the post
     * and the improve-translations button appears. When unchecked, the original write-up and grey
     * icon come back at once. In both cases processWriteUp re-renders the links in the text shown.
     */
    override fun onTapTranslate(text: String, target: String, isChecked: Boolean, post: Post, callback: (translatedText: String?) -> Unit) {
        if (isChecked) {
            // translate
            viewOfLayout.findViewById<ImageView>(R.id.imgtranslate).setBackgroundResource(R.drawable.ic_translate_teal_500)
            calls.add(ApiManager.translate(text, target)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        // success
                        viewOfLayout.findViewById<TextView>(R.id.writeup).text = result.result
                        // Storing the translation is what lets processWriteUp wire the
                        // improve-translations button, since it needs both writeup and
                        // translatedWriteup to be non-null.
                        post.translatedWriteup = result.result
                        viewOfLayout.findViewById<Button>(R.id.btn_improve_translations).visibility = View.VISIBLE
                        // reprocess the translated write-up
                        processWriteUp(post)
                    }, {
                        // error
                        ExceptionUtil.handleError(it)
                    })
            )
        } else {
            // set back the untranslated text
            viewOfLayout.findViewById<Button>(R.id.btn_improve_translations).visibility = View.GONE
            // Restoring the raw writeup before processWriteUp lets Slinky rebuild the link spans
            // from the original text.
            viewOfLayout.findViewById<TextView>(R.id.writeup).text = post.writeup
            viewOfLayout.findViewById<ImageView>(R.id.imgtranslate).setBackgroundResource(R.drawable.ic_translate_space_800)
            processWriteUp(post)
        }
    }

    /**
     * Both texts go to the improvement screen so the user can compare the original with the
     * machine translation.
     */
    override fun onTapTranslationImprovement(originalText: String, translatedText: String) {
        findNavController().navigateSafely(PostFragmentDirections.postToTranslationImprovement(originalText, translatedText))
    }

    /**
     * Photo
     */

    override fun onTapPhotos(startPosition: Int, photos: List<Picture>) {
        // Opens a full-screen viewer over the whole list, starting at the tapped index; each page
        // is loaded by loadPosterImage.
        StfalconImageViewer.Builder<Picture>(requireContext(), photos) { view, image ->
            loadPosterImage(view, image)
        }.withStartPosition(startPosition).show()
    }

    /**
     * Loads every viewer page at a fixed 1080x810 (4:3) size without center crop, so the whole
     * picture stays visible inside the viewer.
     */
    private fun loadPosterImage(v: ImageView, picture: Picture) {
        val context = v.context
        val height = 810
        val width = 1080
        Temple.loadPicture(context, v, picture, width, height, placeholder = ContextCompat.getDrawable(v.context, R.drawable.placeholder), centerCrop = false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Needed for onCreateOptionsMenu to run, which adds the share menu item.
        setHasOptionsMenu(true)
        // On a second pass the kept view is returned untouched. Arguments are not read again and
        // category chips are not added a second time.
        return if (this::viewOfLayout.isInitialized) {
            // Reuse the already inflated view
            viewOfLayout
        } else
        {
            // Indicate reload will be needed
            RELOAD_OFFERS = 0
            // A fresh inflation resets the shared globals: offers and other posts scroll back to
            // the start, and RELOAD_PEOPLE makes getOtherPosts build and attach a new adapter on
            // its first result.
            RELOAD_PEOPLE_SAYING = 0
            RELOAD_PEOPLE = true

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            viewOfLayout = inflater.inflate(R.layout.fragment_post, container, false)

            // requireContext() is valid here because onCreateView runs only while the fragment is
            // attached.
            deepLinkUtil = DeepLinkUtil(requireContext(), this)

            /**
             * Read the post or card from the arguments
             */
            val args = arguments ?: Bundle()
            // Missing arguments fall back to an empty Bundle, so fromBundle always receives a
            // non-null bundle.
            mPost = PostFragmentArgs.fromBundle(args).post
            // Example: a link that passes only a card produces post == null, so cardOnlyMode is
            // true and the card argument is used below.
            cardOnlyMode = mPost == null
            hasAddButton = PostFragmentArgs.fromBundle(args).hasAddButton
            cameFromMap = PostFragmentArgs.fromBundle(args).cameFromMap
            isCustomCard = PostFragmentArgs.fromBundle(args).isCustomCard

            // The save, more, bookmark, map, bottom-save, progress and translate controls all act
            // on a post or list, so card-only mode hides them before any data loads.
            if(cardOnlyMode) {
                val card = PostFragmentArgs.fromBundle(args).card
                // With no card argument, mCard stays null; the name then shows "No name" and every
                // card-based action does nothing.
                if (card != null) {
                    mCard = card
                }
                viewOfLayout.findViewById<Button>(R.id.saveButton).visibility = View.GONE
                viewOfLayout.findViewById<Button>(R.id.moreButton).visibility = View.GONE

                viewOfLayout.findViewById<FollowButton>(R.id.bookmark_post).visibility = View.GONE
                viewOfLayout.findViewById<ImageButton>(R.id.btnMapPostTopRight).visibility = View.GONE
                viewOfLayout.findViewById<RelativeLayout>(R.id.bottom_save).visibility = View.GONE
                viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility = View.GONE
                viewOfLayout.findViewById<LinearLayout>(R.id.ll_translate).visibility = View.GONE
            } else {
                // In post mode the list and card always come from the post, even when a card
                // argument was also passed.
                mList = mPost?.relatedCollection
                mCard = mPost?.relatedCard
            }

            /**
             * Chip: details
             */

            mCard?.category?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }
            // The secondary through fifth categories follow the primary one. Each null slot is
            // skipped, so the chips keep the category order, are not clickable, and carry the
            // category id as their tag.
            mCard?.categorySecondary?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }
            mCard?.category3?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }
            mCard?.category4?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }
            mCard?.category5?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }


            // signYChange is true while scrolling down. The toolbar slides only when its
            // visibility agrees with the direction. If it is visible and scrolling down,
            // slideBottom(false) runs; if it is hidden and scrolling up, slideBottom(true) runs.
            // All other combinations do nothing, so each direction change triggers at most one
            // slide, and a zero change counts as upward.
            viewOfLayout.findViewById<NestedScrollView>(R.id.nsv).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                val signYChange = scrollY - oldScrollY > 0
                if ((viewOfLayout.findViewById<LinearLayout>(R.id.bottom_toolbar).visibility == View.VISIBLE) == signYChange) slideBottom(!signYChange, viewOfLayout.findViewById(R.id.bottom_toolbar))
            })

            return viewOfLayout
        }
    }

    /**
     * Runs on every view creation, including when the kept view is reused. All the listeners and
     * network requests below are therefore set up again each time the user returns to this screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewOfLayout.findViewById<NestedScrollView>(R.id.nsv).visibility = View.VISIBLE

        // The bottom save bar is shown only for a post opened without the add button.
        val layout = if (hasAddButton || cardOnlyMode) View.GONE else View.VISIBLE
        viewOfLayout.findViewById<RelativeLayout>(R.id.bottom_save).visibility = layout

        // Card-only mode has no list to compare against, so the other-posts section and its spacer
        // are hidden.
        val layoutOtherPost = if (cardOnlyMode) View.GONE else View.VISIBLE
        viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility = layoutOtherPost
        viewOfLayout.findViewById<View>(R.id.space1).visibility = layoutOtherPost

        // The host must implement MainActivityListener. The title falls back to an empty string
        // when there is no card.
        val multifuncActivity = activity as MainActivityListener
        multifuncActivity.updateTitle(mCard?.name ?: "")


        // The first callback sends a signed-out user to sign-in and recommends the given items
        // otherwise. The second opens the post's related list through the host.
        mOtherPostsAdapter = RichPreviewAdapter(context,
                {
                    // This sign-in check recurs throughout the class. With no signed-in user, a
                    // LibraryActivity host restarts LibraryActivity, and any other host opens
                    // FirebaseAuthActivity.
                    val user = Auth.user(context)
                    if (user == null) {
                        if (activity is LibraryActivity) {
                            val intent = Intent(activity, LibraryActivity::class.java)
                            startActivity(intent)
                        } else {
                            startActivity(Intent(context, FirebaseAuthActivity::class.java))
                        }
                    } else {
                        (activity as MainActivityListener).recommend(it)
                    }
                },
                {
                    val b = Bundle()
                    // The host reads the list id under the key "list". It is null in card-only
                    // mode because mPost is null.
                    b.putString("list", mPost?.relatedCollection?._id)
                    (activity as MainActivityListener).viewList(b)
                }
        )





        // Uses "No name" when there is no card or the card has no name.
        viewOfLayout.findViewById<TextView>(R.id.name).text = mCard?.name?:"No name"

        if (mList != null) {
            // The cover thumbnail is loaded only when there is a list. The !! is safe here because
            // of the null check just above.
            Temple.loadTinyList(
                viewOfLayout.findViewById(R.id.iv_list_cover_photo),
                mList!!, view.context)
        }

        // Coordinates are read in longitude-then-latitude order: first is lng, last is lat. For
        // [2.35, 48.85] the marker becomes "48.85,2.35". A missing location gives 0.0 for both,
        // and that exact pair hides the map card.
        val mapKey = viewOfLayout.context.getString(R.string.GoogleAPIKey)
        val lng = mCard?.location?.coordinates?.firstOrNull()?:0.0
        val lat = mCard?.location?.coordinates?.lastOrNull()?:0.0
        Log.e("lat", "$lat,$lng")
        if (lng == 0.0 && lat == 0.0) {
            viewOfLayout.findViewById<CardView>(R.id.cv_mapPost).visibility = View.GONE
        } else {
            // The static map is centered on the marker at zoom 15, 400x225 at scale 2, signed with
            // the API key from the resources.
            val url =
                    "https://maps.googleapis.com/maps/api/staticmap?markers=color:0x00cb4a%7C${lat},${lng}&zoom=15&size=400x225&key=${mapKey}&scale=2"

            Temple.loadURL(viewOfLayout.context, url, viewOfLayout.findViewById(R.id.img_static_map))
            viewOfLayout.findViewById<CardView>(R.id.cv_mapPost).visibility = View.VISIBLE
        }




        // Shows null (an empty title) in card-only mode.
        viewOfLayout.findViewById<TextView>(R.id.list).text = mList?.title
        // setupPhotos sets card_count again below from the real photo count, so this only covers
        // the time until then.
        if (mPost?.pictures == null)
            viewOfLayout.findViewById<CardView>(R.id.card_count).visibility = View.GONE

        // claimed business
        if (mCard?.primary_owner != null) {
            // The claimed-business block is shown only when the card has a primary owner; the else
            // branch hides it together with its spacer and the other-posts section.
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlClaimedbusiness).visibility = View.VISIBLE
            viewOfLayout.findViewById<View>(R.id.space2).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.tvOwnername).text = getString(R.string.is_on_Lemi, mCard?.primary_owner?.name)
            viewOfLayout.findViewById<TextView>(R.id.Ownername).text = mCard?.primary_owner?.name

            viewOfLayout.findViewById<TextView>(R.id.tvOwnerbio).text = mCard?.primary_owner?.bio
            // When the owner has a picture, it is requested through the resize endpoint at 80x80
            // with the original URL form-encoded. Without a picture, the initials placeholder is
            // shown instead.
            val ownerImageUrl = mCard?.primary_owner?.picture?.url

            if (ownerImageUrl != null) {
                val resizedUrl = "https://app.example/api/v3/resize?width=80&height=80&url=" +
                        URLEncoder.encode(ownerImageUrl, "utf-8")
                context?.let {
                    Temple.loadAvatarURL(viewOfLayout.findViewById(R.id.avatar_Owner), resizedUrl, it)
                }
                viewOfLayout.findViewById<ImageView>(R.id.avatar_Owner).visibility = View.VISIBLE
                viewOfLayout.findViewById<TextView>(R.id.tv_post_placeholder).visibility = View.GONE
            } else {
                viewOfLayout.findViewById<ImageView>(R.id.avatar_Owner).visibility = View.GONE
                viewOfLayout.findViewById<TextView>(R.id.tv_post_placeholder).visibility = View.VISIBLE
            }
            // The initials and theme are set even when the avatar is shown, so the placeholder is
            // ready if it becomes visible.
            viewOfLayout.findViewById<TextView>(R.id.tv_post_placeholder).text = PlaceholderTheme.initialsFromName(mCard?.primary_owner?.name)
            context?.let { PlaceholderTheme.setPlaceholderTheme(it,
                    viewOfLayout.findViewById<TextView>(R.id.tv_post_placeholder),
                    mCard?.primary_owner?.profile_theme) }
            // The follow button starts in the owner's current follow state when one is known.
            mCard?.primary_owner?.followState()?.let { viewOfLayout.findViewById<FollowButton>(R.id.btn_owner_post).setState(it) }

            // Hide button if it's me
            mCard?.primary_owner?.username?.let {
                // Both IS_ME and IS_ME_PERSONAL hide the button; only NOT_ME keeps it visible.
                if (Auth.isMe(context, it) != Identity.NOT_ME) {
                    viewOfLayout.findViewById<FollowButton>(R.id.btn_owner_post).visibility = View.GONE
                }
            }

            // A missing owner username becomes the string "null" because of toString().
            viewOfLayout.findViewById<FollowButton>(R.id.btn_owner_post).username = mCard?.primary_owner?.username.toString()

            // Runs after the follow button's own handling. A signed-out user is sent to sign-in,
            // and a signed-in user triggers the host's recommend().
            viewOfLayout.findViewById<FollowButton>(R.id.btn_owner_post).additionalListener = {
                val user = Auth.user(context)
                if (user == null) {
                    if(activity is LibraryActivity){
                        val intent = Intent(activity, LibraryActivity::class.java)
                        startActivity(intent)
                    } else {
                        startActivity(Intent(context, FirebaseAuthActivity::class.java))
                    }
                } else {
                    (activity as MainActivityListener).recommend()
                }}


            // Get other posts
            val token = Auth.getToken(context)
            // Offers are requested only with a token; the photos, contact fields and listeners
            // further down are set up either way.
            mCard?.primary_owner?.let {
                if (token != null) getOffer(token, it._id)
            } ?: run{
                viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility = View.GONE
            }

            // Both the owner name and the owner details row open the owner's profile; an empty
            // username is passed on when none is known.
            viewOfLayout.findViewById<TextView>(R.id.tvOwnername).setOnClickListener {
                openProfile(mCard?.primary_owner?.username?:"")
            }
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOwner_details).setOnClickListener {
                openProfile(mCard?.primary_owner?.username?:"")
            }

        }else{
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlClaimedbusiness).visibility = View.GONE
            viewOfLayout.findViewById<View>(R.id.space2).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility = View.GONE

        }




        // images
        val photos = mPost?.pictures?.reversed()
        // Post pictures are shown in reverse order. In card-only mode the list is empty,
        // findDimension gets an empty list, and setupPhotos hides the pager.
        val dimension = findDimension(photos?: emptyList())


        // Maps the dimension label to the pager's ConstraintLayout ratio: "square" gives "H,1:1",
        // "portrait" gives "V,4:5", and every other value gives "H,4:3".
        val ratioString = when (dimension) {
            "square" -> "H,1:1"
            "portrait" -> "V,4:5"
            else -> "H,4:3"
        }

        (viewOfLayout.findViewById<ViewPager>(R.id.photosPager).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = ratioString

        // getCollectionPost later calls setupPhotos again with the list's own photos for this
        // card, replacing this first set.
        setupPhotos( viewOfLayout, photos ?: emptyList(), context, dimension)

        // Opens the save sheet, which does nothing unless both mCard and mList are set.
        viewOfLayout.findViewById<Button>(R.id.saveButton).setOnClickListener {
            attachPostToList()
        }

        // Opens the edit/save/report sheet built in showMoreActions.
        viewOfLayout.findViewById<Button>(R.id.moreButton).setOnClickListener {
            showMoreActions(it)
        }

        viewOfLayout.findViewById<ImageButton>(R.id.btnBackPostTopLeft).setOnClickListener {
            // Delegates to the activity's back handling instead of popping the nav controller
            // directly.
            activity?.onBackPressed()

        }

        // When today's hours are empty, both the text and its surrounding row are hidden.
        val avgText = mCard?.openingHoursForTodayAsString(requireContext()) ?: ""
        fillUpTextButHideIfEmpty(avgText, viewOfLayout.findViewById(R.id.opening), viewOfLayout.findViewById(R.id.openingLayout))


        // A null or empty address hides the address row.
        fillUpTextButHideIfEmpty(mCard?.address, viewOfLayout.findViewById(R.id.address))



        viewOfLayout.findViewById<TextView>(R.id.showAllOpeningHoursButton).setOnClickListener {
        }

        // Shows opening time for all days
        viewOfLayout.findViewById<TextView>(R.id.openingDay1).text = mCard?.openingHoursForDayWithName("monday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay2).text = mCard?.openingHoursForDayWithName("tuesday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay3).text = mCard?.openingHoursForDayWithName("wednesday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay4).text = mCard?.openingHoursForDayWithName("thursday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay5).text = mCard?.openingHoursForDayWithName("friday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay6).text = mCard?.openingHoursForDayWithName("saturday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay7).text = mCard?.openingHoursForDayWithName("sunday", requireContext())

        // Format phone number

        val phoneUtil = PhoneNumberUtil.getInstance()
        // The phone is parsed with "US" as the default region, so numbers without a country code
        // are read as US numbers. A valid number is reformatted internationally: "(415) 555-2671"
        // becomes "+1 415-555-2671". An invalid number keeps the raw text, and a parse failure,
        // including a null phone, is only logged.
        var phoneNumberText: String? = mCard?.phone
        try {
            val phoneNumber = phoneUtil.parse(mCard?.phone, "US")
            if (phoneUtil.isValidNumber(phoneNumber)) {
                phoneNumberText = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            }
        } catch (e: NumberParseException) {
            Log.e("PostFragment", e.message?: "Unknown error")
        }



        // Each contact row is hidden when its value is null or empty.
        fillUpTextButHideIfEmpty(phoneNumberText, viewOfLayout.findViewById(R.id.phone))
        fillUpTextButHideIfEmpty(mCard?.email, viewOfLayout.findViewById(R.id.email))
        fillUpTextButHideIfEmpty(mCard?.website, viewOfLayout.findViewById(R.id.website))
        fillUpTextButHideIfEmpty(mCard?.facebook, viewOfLayout.findViewById(R.id.facebook))
        fillUpTextButHideIfEmpty(mCard?.instagram, viewOfLayout.findViewById(R.id.instagram))

        // The view_post analytics event is logged only in post mode, and only when both the list
        // and the card are present.
        if (!cardOnlyMode) {
            mList?.let { list ->
                mCard?.let { card ->
                    FindsAnalytics.logEvent("view_post", mapOf(
                            "card" to card._id,
                            "list" to list._id,
                            "card_name" to (card.name?: ""),
                            "list_title" to list.title
                    ))
                }
            }
        }

        // Contact Fields, On click events
        viewOfLayout.findViewById<TextView>(R.id.email).setOnClickListener {
            // Opens the mail app only when the card has an email address.
            openMail()
        }

        viewOfLayout.findViewById<TextView>(R.id.phone).setOnClickListener{
            // Dials the raw mCard.phone, not the formatted text shown on screen.
            openCaller()
        }

        viewOfLayout.findViewById<TextView>(R.id.website).setOnClickListener {
            // Goes through gotoWebsite, which opens https links in the app and everything else
            // externally.
            openWebsite()
        }

        viewOfLayout.findViewById<TextView>(R.id.username).setOnClickListener {
            // Opens the post author's profile; an empty name is passed in card-only mode.
            openProfile(mPost?.user?.username?:"")
        }

        // Add-button mode turns the screen into a picker. List-specific views are hidden, btn_add
        // and the overlay actions save, recommend, report or share, and save goes through the same
        // save sheet as saveButton.
        if (hasAddButton) {
            viewOfLayout.findViewById<TextView>(R.id.meta).visibility = View.GONE
            viewOfLayout.findViewById<Button>(R.id.saveButton).visibility = View.GONE
            viewOfLayout.findViewById<TextView>(R.id.list).visibility = View.GONE
            viewOfLayout.findViewById<ImageView>(R.id.iv_list_cover_photo).visibility = View.GONE
            viewOfLayout.findViewById<TextView>(R.id.writeup).visibility = View.GONE
            viewOfLayout.findViewById<Button>(R.id.btn_add).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.list_comment_count).visibility = View.GONE
            viewOfLayout.findViewById<TextView>(R.id.list_like_count).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.list_comment).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.list_like).visibility = View.GONE

            viewOfLayout.findViewById<Button>(R.id.btn_add).setOnClickListener {
                attachPostToList()
            }

            // A click listener makes the overlay background clickable, so it absorbs taps instead
            // of passing them to the views beneath.
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).setOnClickListener {

            }


            // Recommends a one-item list holding mCard, which may be null, after the usual sign-in
            // check.
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener{
                val user = Auth.user(context)
                if (user == null) {
                    if(activity is LibraryActivity){
                        val intent = Intent(activity, LibraryActivity::class.java)
                        startActivity(intent)
                    } else {
                        startActivity(Intent(context, FirebaseAuthActivity::class.java))
                    }
                } else {
                    (activity as MainActivityListener).recommend(listOf(mCard))
                }
            }

            viewOfLayout.findViewById<LinearLayout>(R.id.ll_addWishlist).setOnClickListener {
                attachPostToList()
            }

            viewOfLayout.findViewById<Button>(R.id.report_issue).setOnClickListener {
                // Reporting does nothing without a post. When there is one, it opens the
                // suggest-changes screen for the card.
                mPost?.let {
                    val user = Auth.user(context)
                    if (user == null) {
                        if(activity is LibraryActivity){
                            val intent = Intent(activity, LibraryActivity::class.java)
                            startActivity(intent)
                        } else {
                            context?.startActivity(Intent(context, FirebaseAuthActivity::class.java))
                        }
                    } else {
                        mCard?.let { card -> suggestCardChanges(card._id) }
                    }
                }
            }

            viewOfLayout.findViewById<ImageView>(R.id.imgAddShare).setOnClickListener{
                 // Shares with the same text that sharePost builds.
                 onClickShare()
            }

        } else {
            // In card-only mode report needs no sign-in check; it opens the suggest-changes screen
            // directly.
            if (cardOnlyMode) {
                // In card-only mode the report opens the suggest-changes screen for the card.
                viewOfLayout.findViewById<Button>(R.id.report_issue).setOnClickListener {
                    mCard?.let { card -> suggestCardChanges(card._id) }
                }
            }

            // Everything in this block needs a post, so none of it runs in card-only mode.
            mPost?.let {

                // Counters start from the values in the post argument; likedPost updates the like
                // count locally afterwards.
                viewOfLayout.findViewById<TextView>(R.id.list_comment_count).text = it.num_remarks.toString()
                viewOfLayout.findViewById<TextView>(R.id.list_like_count).text = it.num_likes.toString()

                viewOfLayout.findViewById<RelativeLayout>(R.id.list_comment).setOnClickListener {
                    openComment()

                }
                // A like needs a signed-in user; otherwise the sign-in screen opens instead.
                viewOfLayout.findViewById<RelativeLayout>(R.id.list_like).setOnClickListener {
                    val user = Auth.user(context)
                    if (user == null) {
                        if(activity is LibraryActivity){
                            val intent = Intent(activity, LibraryActivity::class.java)
                            startActivity(intent)
                        } else {
                            startActivity(Intent(context, FirebaseAuthActivity::class.java))
                        }
                    } else {
                        likePost()
                    }
                }
                // Reporting from a post needs a signed-in user and then opens suggest-changes for
                // the card.
                viewOfLayout.findViewById<Button>(R.id.report_issue).setOnClickListener { _ ->
                    val user = Auth.user(context)
                    if (user == null) {
                        if(activity is LibraryActivity){
                            val intent = Intent(activity, LibraryActivity::class.java)
                            startActivity(intent)
                        } else {
                            context?.startActivity(Intent(context, FirebaseAuthActivity::class.java))
                        }
                    } else {
                        mCard?.let { card -> suggestCardChanges(card._id) }
                    }
                }

                viewOfLayout.findViewById<ImageView>(R.id.imgShare).setOnClickListener{
                    onClickShare()
                }

                viewOfLayout.findViewById<ImageView>(R.id.imgAddShare).setOnClickListener{
                    onClickShare()
                }

                // Other posts are fetched only with a token. The like and comment icons, the map
                // button, the rates and booking button, the list links and the post author section
                // are set up either way.
                val token = Auth.getToken(context)
                // Other posts about the same card are requested with the list id and card id;
                // without a token the section keeps its layout state.
                if (token != null) getOtherPosts(
                        token,
                        it.relatedCollection._id,
                        it.relatedCard._id
                )

                // Only the liked icon is set here. The unliked icon is whatever the layout starts
                // with.
                if (it.liked)
                    viewOfLayout.findViewById<ImageView>(R.id.imgLike).setImageResource(R.drawable.ic_post_like)

                // When the global COMMENTS_TAB flag is set, COMMENTS picks the icon and adjusts
                // the count by one from num_remarks. With 3 remarks, COMMENTS gives "4"; otherwise
                // "2" is shown, and 0 stays "0" instead of going negative.
                if (COMMENTS_TAB == true) {
                    if(COMMENTS){
                        viewOfLayout.findViewById<ImageView>(R.id.imgComment).setImageResource(R.drawable.ic_post_comment)
                        viewOfLayout.findViewById<TextView>(R.id.list_comment_count).text = (it.num_remarks + 1).toString()
                    }else{
                        viewOfLayout.findViewById<ImageView>(R.id.imgComment).setImageResource(R.drawable.ic_commet_post)
                        if(it.num_remarks == 0){
                            viewOfLayout.findViewById<TextView>(R.id.list_comment_count).text = "0"
                        }else {
                            viewOfLayout.findViewById<TextView>(R.id.list_comment_count).text = (it.num_remarks - 1).toString()
                        }
                    }

                } else {
                    // Outside the comments-tab flow, the filled icon appears only when the user
                    // has already commented on the post.
                    if (it.commented) viewOfLayout.findViewById<ImageView>(R.id.imgComment).setImageResource(R.drawable.ic_post_comment)
                }


                // An online place with a website has no meaningful street address. The address row
                // is hidden and the map button opens the website instead of the map.
                if(it.relatedCard.online == true && it.relatedCard.website != null){
                    viewOfLayout.findViewById<TextView>(R.id.address).visibility = View.GONE
                    viewOfLayout.findViewById<ImageButton>(R.id.btnMapPostTopRight).setOnClickListener {btnMapPostTop ->
                        websiteAddress(it)
                    }
                }else{
                    viewOfLayout.findViewById<ImageButton>(R.id.btnMapPostTopRight).setOnClickListener {btnMapPostTop ->
                        openAddress()
                    }
                }

                // Only an exact 0.0,0.0 pair hides the map button. A missing location makes both
                // comparisons false, so the button stays visible.
                viewOfLayout.findViewById<ImageButton>(R.id.btnMapPostTopRight).visibility = if (it.relatedCard?.location?.coordinates?.get(0) == 0.0 && it.relatedCard?.location?.coordinates?.get(1) == 0.0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            }
        }

        viewOfLayout.findViewById<Button>(R.id.btnMapPost).setOnClickListener{
        }

        // The rates-and-book button appears only for a non-empty booking URL, and the tap handler
        // reads the URL again at tap time.
        viewOfLayout.findViewById<Button>(R.id.btnRatesAndBook).visibility = if (mCard?.bookingUrl.isNullOrEmpty()){
            View.GONE
        } else {
            View.VISIBLE
        }

        viewOfLayout.findViewById<Button>(R.id.btnRatesAndBook).setOnClickListener{
            mCard?.bookingUrl?.let { navigateSafely(findNavController(), PostFragmentDirections.postToBooking(it)) }
        }

        // The list title and the cover image both open the related list through the host with the
        // same "list" key.
        viewOfLayout.findViewById<TextView>(R.id.list).setOnClickListener {
            val b = Bundle()
            b.putString("list", mPost?.relatedCollection?._id)
            (activity as MainActivityListener).viewList(b)
        }
        viewOfLayout.findViewById<ImageView>(R.id.iv_list_cover_photo).setOnClickListener {
            val b = Bundle()
            b.putString("list", mPost?.relatedCollection?._id)
            (activity as MainActivityListener).viewList(b)
        }

        // The author row stays hidden unless a post is present; the block below shows it again.
        viewOfLayout.findViewById<RelativeLayout>(R.id.rluser).visibility  = View.GONE

        mPost?.let {

            // The progress bar stays up until getCollectionPost finishes, whether the request
            // succeeds or fails.
            viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility  = View.VISIBLE

            // post user data
            viewOfLayout.findViewById<RelativeLayout>(R.id.rluser).visibility  = View.VISIBLE

            // The post's own write-up shows first. getCollectionPost may replace it with the
            // list's write-up for this card.
            viewOfLayout.findViewById<TextView>(R.id.writeup).text = it.writeup

            // Device language code, such as "en", used for the "translated to" label below.
            val lang = Locale.getDefault().language

            // Language match is checked, but the result is not acted on
            val postLang = it.lang
            if (postLang != null && postLang != "und" && lang == Locale(postLang).language) {
            }

            // getMeta and getCollectionPost return before their results arrive, so processWriteUp
            // first renders the current text. getCollectionPost runs it again when it swaps the
            // write-up.
            getMeta(it)
            getCollectionPost(it)
            processWriteUp(it)


            // linkMetas is read twice, so the !! depends on nothing changing it between the check
            // and the call.
            if (it.linkMetas != null) renderRichLink(it.linkMetas!!)

            // Checking shows the raw write-up without link processing and labels it "translated
            // to" plus the device language's display name, e.g. "English" for "en". Unchecking
            // restores the processed write-up and hides the label.
            viewOfLayout.findViewById<ToggleButton>(R.id.btn_translate).setOnCheckedChangeListener { _, isChecked ->

                if (isChecked) {
                    viewOfLayout.findViewById<TextView>(R.id.writeup).text = it.writeup
                    val localLang =  if (!lang.isNullOrEmpty()) Locale(lang.lowercase()).displayLanguage else ""
                    val language = "${getString(R.string.translated_to)} $localLang"
                    viewOfLayout.findViewById<TextView>(R.id.tvTranslatedTo).text = language
                    viewOfLayout.findViewById<TextView>(R.id.tvTranslatedTo).visibility = View.VISIBLE
                } else {
                    processWriteUp(it)
                    viewOfLayout.findViewById<TextView>(R.id.tvTranslatedTo).visibility = View.GONE
                }
            }


            // True for both IS_ME and IS_ME_PERSONAL. A post without a user is checked against the
            // string "null".
            isMe = Auth.isMe(context, it.user?.username.toString()) != Identity.NOT_ME
            Log.e("isMe---", "" + isMe)
            // The author or an admin gets the more-actions menu in place of the bookmark and save
            // buttons.
            if (isMe || Auth.user(context)?.isAdmin() == true) {
                viewOfLayout.findViewById<FollowButton>(R.id.bookmark_post).visibility = View.GONE
                viewOfLayout.findViewById<Button>(R.id.moreButton).visibility = View.VISIBLE
                viewOfLayout.findViewById<Button>(R.id.saveButton).visibility = View.GONE
            }

            // Opens the author's profile from the avatar; an empty name is passed when the post
            // has no user.
            viewOfLayout.findViewById<ImageView>(R.id.avatar_post).setOnClickListener{ _ ->
                openProfile(it.user?.username?: "")
            }
        }

    }


    /**
     * Opens the card owner's profile; gotoUsername returns at once when the owner or username is
     * null.
     */
    private fun openOwnerProfile(view: View) {
        gotoUsername(this.mCard?.primary_owner?.username)
    }

    /**
     * Same behaviour as openOwnerProfile.
     */
    private fun openOwnerProfileAgain(view: View) {
        gotoUsername(this.mCard?.primary_owner?.username)
    }

    /**
     * showSaveActionSheetForCard returns without showing anything when mList is null, so in
     * card-only mode this does nothing even though a card is present.
     */
    private fun showSaveSheet(view: View) {
        this.mCard?.let {
            this.showSaveActionSheetForCard(this.mList, it, false) // send the card here
        }
    }

    /**
     * The edit, save and report callbacks all run later, when the sheet calls them, so they read
     * mCard and mList at that time.
     */
    private fun showMoreActions(view: View) {
        // The author flag is copied when the sheet opens and decides which actions the sheet
        // offers.
        val isMe = isMe
        val actionSheet = PostMoreActionSheetFragment.newInstance(isMe, onTapEdit = {
            val card = this.mCard
            if (card != null) {
                // Edit mode opens the create-post details screen with isEditPost true; it does
                // nothing when the card is gone.
                findNavController().navigate(PostFragmentDirections.postToCreatePostDetails(card = card, isEditPost = true))
            }
        }, onTapSave = { showSaveSheet(view) }, onTapAdminPost = {
            this.mList?.let {
                // The admin action reports the whole list with the reason "inappropriate", not the
                // single post.
                report("inappropriate", it)
            }
        })
        // The sheet goes on the activity's fragment manager so it is not tied to this fragment's
        // child manager.
        actionSheet.show(this.requireActivity().supportFragmentManager, actionSheet.tag)
    }

    private fun popBack(view: View) {
        // Pops one entry from the nav back stack.
        findNavController().popBackStack()
    }

    // expands or collapses the full opening hours list
    private fun toggleOpeningHours(view: View) {
        // A collapsed (GONE) list means this tap expands it. The button text then switches to
        // "show today", and back to "show all" when collapsing.
        val expand = viewOfLayout.findViewById<LinearLayout>(R.id.openingHoursExpandedLayout).visibility == View.GONE
        viewOfLayout.findViewById<LinearLayout>(R.id.openingHoursExpandedLayout).visibility =
            if (expand) View.VISIBLE else View.GONE
        viewOfLayout.findViewById<TextView>(R.id.showAllOpeningHoursButton).text =
            getString(if (expand) R.string.show_today else R.string.show_all)
    }

    private fun openCardWebsite(view: View) {
        // Sends the card website through gotoWebsite, which picks the in-app or external browser.
        this.gotoWebsite(this.mCard?.website)
    }

    private fun callCard(view: View) {
        // Nothing happens when the card has no phone; otherwise the raw number goes to the dialer.
        this.mCard?.phone?.let {
            openDialer(this.context, it)
        }
    }

    private fun emailCard(view: View) {
        // Nothing happens when the card has no email address.
        this.mCard?.email?.let {
            sendEmail(this.context, it)
        }
    }

    private fun openAuthorProfile(view: View) {
        // onTapUser ignores its user id argument, so the empty string has no effect.
        this.authorUsername?.let {
            this.onTapUser("", it)
        }
    }

    private fun toggleOverlayPopup(view: View) {
        // The popup and its dimmed background are always switched together, so one is never shown
        // without the other.
        if (viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility == View.VISIBLE) {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility =
                View.GONE
        } else {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility = View.VISIBLE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility =
                View.VISIBLE
        }
    }

    private fun toggleOverlayPopupAgain(view: View) {
        // Same toggle as toggleOverlayPopup.
        if (viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility == View.VISIBLE) {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility =
                View.GONE
        } else {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility = View.VISIBLE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility =
                View.VISIBLE
        }
    }

    private fun createWishlist(view: View) {
        // Opens post creation for this card with the wishlist genre preselected, as a new post
        // rather than an edit.
        this.mCard?.let {
            // open create post with genre WISHLIST clicked
            findNavController().navigateSafely(
                PostFragmentDirections.postToCreatePostDetails(null, Genre.WISHLIST.value, it, false)
            )
        }
    }

    private fun createRecommendation(view: View) {
        // Same as createWishlist but with the recommendation genre preselected.
        this.mCard?.let {
            // open create post with genre RECOMMENDATION clicked
            findNavController().navigateSafely(
                PostFragmentDirections.postToCreatePostDetails(null, Genre.RECOMMENDATION.value, it, false)
            )
        }
    }

    private fun suggestChanges(view: View) {
        // Opens suggest-changes for the card; nothing happens without a card.
        this.mCard?.let { this.suggestCardChanges(it._id) }
    }

    private fun suggestChangesAgain(view: View) {
        // Same as suggestChanges.
        this.mCard?.let { this.suggestCardChanges(it._id) }
    }


    /**
     * Builds the share text the same way sharePost does and shows the same sheet.
     */
    private fun shareCard(view: View) {
        var info = ""
        if (this.cardOnlyMode) {
            val mCard = this.mCard
            if (mCard != null) {
                val shareable = Shareable.post(null, null, mCard, true)
                FindsAnalytics.logEvent("share_post_mine")
                info = getString(R.string.view_card_about, mCard.name, shareable)
            }
        } else {
            val mList = this.mList
            if (mList != null) {
                val mCard = this.mCard
                if (mCard != null) {
                    val user = mList.user
                    if (user != null) {
                        val shareable = Shareable.post(mList, user, mCard, true)
                        val isMine = mList.mine(requireContext())
                        if (!isMine) {
                            FindsAnalytics.logEvent("share_post_others")
                        } else {
                            FindsAnalytics.logEvent("share_post_mine")
                        }
                        info = if (isMine) {
                            getString(R.string.view_my_post_about, mCard.name, shareable)
                        } else {
                            getString(R.string.someone_has_posted_about, user.usernameat(), mCard.name, shareable)
                        }
                    }
                }

            }
        }
        val shareActionSheet = ShareActionSheetFragment.newInstance(false, {
            this.shareAsText(info)
        }, {
            this.shareAsImage(info)
        })
        val fragmentManager = this?.activity?.supportFragmentManager
        if (fragmentManager != null) {
            shareActionSheet.show(fragmentManager, shareActionSheet.tag)
        }
    }

    private fun commentOnPost(post: Post, view: View) {
        RELOAD_OFFERS = 0
        RELOAD_PEOPLE_SAYING = 0
        RELOAD_PEOPLE = true
        this.onCommentCard(post)
    }

    private fun likePost(post: Post, view: View) {
        if (post.liked) {
            this.likedPost(false)
            viewOfLayout.findViewById<ImageView>(R.id.imgLike)
                .setImageResource(R.drawable.ic_like_post);
        } else {
            this.likedPost(true)
            viewOfLayout.findViewById<ImageView>(R.id.imgLike)
                .setImageResource(R.drawable.ic_post_like);
        }
    }

    private fun showMoreForPost(post: Post, view: View) {
        if (post.mine(requireContext())) {
            this.mCard?.let { this.suggestCardChanges(it._id) }
        } else {
            val actionSheet = ReportActionSheetFragment.newInstance({
                report("spam", post.relatedCollection)
            }, {
                report("offensive", post.relatedCollection)
            }, {

            })
            actionSheet.show(this.requireActivity().supportFragmentManager, actionSheet.tag)
        }
    }

    /**
     * Card-only mode shares the card alone. Post mode needs the list, the card and the list's
     * owner; it picks the "my post" text for the current user's own list and the "someone has
     * posted" text otherwise, and logs the matching event. If any piece is missing, info stays
     * empty and the sheet still opens.
     */
    private fun sharePost(view: View) {
        var info = ""
        if (this.cardOnlyMode) {
            val mCard = this.mCard
            if (mCard != null) {
                val shareable = Shareable.post(null, null, mCard, true)
                FindsAnalytics.logEvent("share_post_mine")
                info = getString(R.string.view_card_about, mCard.name, shareable)
            }
        } else {
            val mList = this.mList
            if (mList != null) {
                val mCard = this.mCard
                if (mCard != null) {
                    val user = mList.user
                    if (user != null) {
                        val shareable = Shareable.post(mList, user, mCard, true)
                        val isMine = mList.mine(requireContext())
                        if (!isMine) {
                            FindsAnalytics.logEvent("share_post_others")
                        } else {
                            FindsAnalytics.logEvent("share_post_mine")
                        }
                        info = if (isMine) {
                            getString(R.string.view_my_post_about, mCard.name, shareable)
                        } else {
                            getString(R.string.someone_has_posted_about, user.usernameat(), mCard.name, shareable)
                        }
                    }
                }

            }
        }
        // The first sheet action copies the text to the clipboard through shareAsText; the second
        // opens the system share chooser through shareAsImage.
        val shareActionSheet = ShareActionSheetFragment.newInstance(false, {
            this.shareAsText(info)
        }, {
            this.shareAsImage(info)
        })
        val fragmentManager = this.activity?.supportFragmentManager
        if (fragmentManager != null) {
            shareActionSheet.show(fragmentManager, shareActionSheet.tag)
        }
    }



    fun getHandoverDetails(id: String, target: String, cardId: String) {
        // Returns silently without a token, so no progress bar or toast is shown in that case.
        val token = Auth.getToken(requireContext()) ?: return
        viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility = View.VISIBLE
        Log.e("target", "" + target)
        Log.e("id", "" + id)
        calls.add(
            ApiManager.getHandoverPost(token, target, id, cardId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility =
                        View.GONE
                    // On success the handover URL from the response opens in the in-app web
                    // screen.
                    navigateSafely(
                        findNavController(),
                        PostFragmentDirections.postToWeb(response.url)
                    )
                }, { error ->
                    println(error.message)
                    // On failure only a generic connection error is shown, and the progress bar is
                    // hidden again.
                    Toast.makeText(
                        context,
                        getString(R.string.sorry_problem_connecting),
                        Toast.LENGTH_LONG
                    ).show()
                    viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility =
                        View.GONE
                })
        )
    }

    private fun bookmarkList(listid: LemiList, isChecked: Boolean) {
        // Returns silently without a token. When offline it shows a no-internet toast and sends
        // nothing.
        val token = Auth.getToken(context) ?: return
        if (!isConnected(requireContext())) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        // Unfollowing clears the local flag right away. Following sets it only after the server
        // confirms, so a failed follow leaves the flag unchanged.
        if (!isChecked) {
            mMeta?.bookmarked = false
        }
        calls.add(
            ApiManager.followList(
                token,
                listid._id,
                if (isChecked) {
                    // The API takes 1 to follow and 0 to unfollow.
                    1
                } else {
                    0
                }
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mMeta?.bookmarked = isChecked
                }, { error ->
                    ExceptionUtil.handleError(error)
                })
        )
    }

    fun shareList(list: Post) {
        Log.e("username--", "" + list.user?.username)
        Log.e("name--", "" + list.user?.name)
        // Builds the link to the post's related list. Ownership of the post picks the message text
        // and the analytics event name.
        val text = Shareable.relatedlist(list, true)
        val ourlist = list.mine(requireContext())

        FindsAnalytics.logEvent(if (ourlist) "share_list_mine" else "share_list_others")

        val message = if (ourlist) {
            getString(R.string.see_all_the_places_i_posted, list.relatedCollection.title, text)
        } else {
            getString(
                R.string.see_someone_recommendations,
                list.user?.usernameat(),
                list.relatedCollection.title,
                text
            )
        }
        Log.e("message", "" + message)
        // Both sheet actions come from top-level helpers that capture this fragment and the
        // message. The first copies the message and shows a toast.
        val dialog = ShareActionSheetFragment.newInstance(
            false,
            shareListSheetOne(this@PostFragment, message),
            shareListSheetTwo(this@PostFragment, message)
        )
        activity?.supportFragmentManager?.let {
            dialog.show(it, dialog.tag)
        }
    }

    private fun getOffer(token: String, userId: String) {
        calls.add(
            ApiManager.getOffer(
                token,
                userId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result == null || result.size == 0) {
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer)
                            .visibility = View.GONE
                    } else {
                        // A fresh adapter is built on each successful load and laid out
                        // horizontally.
                        offerUserListAdapter = OfferUserListAdapter(PostFragmentGetOfferNavigate(this@PostFragment))
                        offerUserListAdapter.swapData(result)
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer).layoutManager =
                            LinearLayoutManager(
                                viewOfLayout.context,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )

                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer).adapter =
                            offerUserListAdapter
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer).visibility =
                            View.VISIBLE

                        // Restores the scroll position kept in the global RELOAD_OFFERS, which a
                        // fresh inflation resets to 0.
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer)
                            .scrollToPosition(
                                RELOAD_OFFERS
                            )
                    }
                }, { error ->
                    println(error.message.toString())
                })
        )
    }

    private fun processWriteUp(post: Post) {
        // Slinky turns the write-up TextView's current text into tappable spans. The four
        // callbacks handle user names, phone numbers, email addresses and web links in that order,
        // and the returned text decides visibility.
        val text = Slinky.process(
            viewOfLayout.findViewById<TextView>(R.id.writeup),
            descTextOne(this@PostFragment),
            descTextTwo(this@PostFragment),
            descTextThree(this@PostFragment),
            descTextFour(this@PostFragment),
            true
        )
        with(viewOfLayout.findViewById<TextView>(R.id.writeup)) {
            // Whitespace-only text, such as "  ", hides the write-up completely.
            visibility = if (text.trim().isNotEmpty()) {
                View.VISIBLE
            } else View.GONE
        }

        // The improve-translations button is wired only once a translation exists. It captures
        // both texts at this call, so a later translation needs another processWriteUp call to
        // update them.
        if (post.writeup != null && post.translatedWriteup != null) {
            val originalText = post.writeup
            val translatedText = post.translatedWriteup

            viewOfLayout.findViewById<Button>(R.id.btn_improve_translations).setOnClickListener {
                onTapTranslationImprovement(originalText!!, translatedText!!)
            }
        }
    }

    // Inflates a chip from the given layout and adds it to the categories chip group.
    private fun dom(displayText: String, chipTag: Any?, layout: Int, clickable: Boolean): Chip {
        // The chip is inflated without a parent; addView then gives it ChipGroup.LayoutParams. The
        // margins can only be set after addView, because the cast needs those params.
        val chip = layoutInflater.inflate(layout, null, false) as Chip
        chip.tag = chipTag
        chip.text = displayText
        chip.isClickable = clickable
        viewOfLayout.findViewById<ChipGroup>(R.id.categories_chip).addView(chip)
        (chip.layoutParams as ChipGroup.LayoutParams).topMargin = 16.toPx()
        (chip.layoutParams as ChipGroup.LayoutParams).leftMargin = 16.toPx()
        (chip.layoutParams as ChipGroup.LayoutParams).rightMargin = 16.toPx()
        return chip
    }


    private fun renderRichLink(data: List<RichPreview>) {

        // With no previews the recycler keeps its layout visibility and no adapter is created.
        if (data.isEmpty()) {
            return
        }

        viewOfLayout.rv_richLink.layoutManager = LinearLayoutManager(context)

        // A preview tap opens its URL through onTapLink. A deep-link preview first asks for
        // confirmation and opens the link only when the user taps OK.
        richLinkAdapter = RichPreviewAdapter(context, { previews ->
            openCard(previews)
        }, { richPrev ->
            val dialog = getDialog()
            // getDialog already called show(), so the positive button exists and getButton does
            // not return null.
            val button = getOKButton(dialog)!!
            // Replacing the OK listener keeps the dialog open until the deep link has been
            // started; dismiss then runs explicitly.
            button.setOnClickListener {
                onTapDeepLink(richPrev)
                dialog.dismiss()
            }
        })

        viewOfLayout.rv_richLink.adapter = richLinkAdapter
        viewOfLayout.rv_richLink.visibility = View.VISIBLE
        // Data is swapped in after the adapter is attached and the recycler is made visible.
        richLinkAdapter.swapData(data)

    }


    private fun getCollectionPost(post: Post) {
        // Returns silently without a token. In that case the progress bar from onViewCreated stays
        // visible, because only this request hides it.
        val token = Auth.getToken(context) ?: return
        calls.add(
                ApiManager.getCollection(token, post.relatedCollection._id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it ->

                            post.relatedCollection = it
                            it.user?.followState()?.let {
                                viewOfLayout.bookmark_post.setState(it)
                                Log.e("it-----","$it")
                            }

                            // writeupsById is keyed by card id. A non-empty entry replaces the
                            // post's write-up and is re-processed for links; an empty one keeps
                            // the current text.
                            if (it.writeupsById?.get(post.relatedCard._id) != null){
                                val writeup = it.writeupsById?.get(post.relatedCard._id)
                                if (!writeup.isNullOrEmpty()){
                                    viewOfLayout.writeup.visibility = View.VISIBLE
                                    viewOfLayout.writeup.text = it.writeupsById?.get(post.relatedCard._id)
                                    processWriteUp(post)
                                }
                            }

                            // The pager now shows the list's photos for this card. When the list
                            // has none, photos is empty and setupPhotos hides the pager, even if
                            // the post argument had pictures.
                            val photos = it.userPhotosById?.get(post.relatedCard._id)?.reversed()
                            val dimension = findDimension(photos ?: listOf())
                            val layoutParams = viewOfLayout.photosPager.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.dimensionRatio = when (dimension) {
                                "square" -> "H,1:1"
                                "portrait" -> "V,4:5"
                                else -> "H,4:3"
                            }
                            setupPhotos(viewOfLayout, photos ?: listOf(), context, dimension)

                            // The bookmark button follows the list owner's username; a missing
                            // name becomes the string "null".
                            viewOfLayout.bookmark_post.username = post.relatedCollection.user?.username.toString()
                            viewOfLayout.bookmark_post.additionalListener = {
                                getString(R.string.followers)
                            }

                            // The author never sees a bookmark button for their own list.
                            if(isMe){
                                viewOfLayout.bookmark_post.visibility = View.GONE
                            }
                            // Hiding the progress bar and showing the scroll view and toolbar
                            // marks the screen as fully loaded.
                            viewOfLayout.postProgressBar.visibility = View.GONE
                            viewOfLayout.nsv.visibility = View.VISIBLE
                            viewOfLayout.bottom_toolbar.visibility = View.VISIBLE

                        }, {
                            // On error only the progress bar is hidden; the content from the
                            // arguments stays on screen.
                            ExceptionUtil.handleError(it)
                            viewOfLayout.postProgressBar.visibility = View.GONE

                        })
        )
    }

    private fun getMeta(post: Post) {
        // Returns silently without a token; the meta line, author name and avatar then keep their
        // layout defaults.
        val token = Auth.getToken(context) ?: return
        val collection = post.relatedCollection
        var genre = collection.genresById[post._id]
        if (genre == null) {
            genre = Genre.WISHLIST
        }
        calls.add(
                ApiManager.getCollectionMeta(token, collection._id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it ->
                            mMeta = it
                            // dates_by_id is keyed by card id; a missing date becomes an empty
                            // string in the "updated on" text.
                            val datesById = it?.dates_by_id?.get(post.relatedCard._id) ?: ""

                            // With no city subtitle, only the post card's nearest city name is
                            // shown. Otherwise the formatted string combines mCard's city name and
                            // subtitle.
                            if(mCard?.nearestCitySubtitle.isNullOrEmpty()){
                                viewOfLayout.meta.text = post.relatedCard.nearestCityName
                            }else{
                                viewOfLayout.meta.text = getString(R.string.post_data, mCard?.nearestCityName, mCard?.nearestCitySubtitle)
                            }

                            // In a collaborative list, the collaborator recorded for this post id
                            // is credited as author; otherwise the post's user is. When neither is
                            // known, the username label falls back to the post user.
                            authorUsername = if (collection.isCollaborative()) {
                                collection.collaboratorsById?.get(post._id)
                            } else {
                                post.user?.username
                            }

                            if(authorUsername == null) {
                                viewOfLayout.username.text = post.user?.username
                            }else{
                                viewOfLayout.username.text = authorUsername
                            }

                            // A business user without a picture gets the initials placeholder in
                            // place of the avatar. For other users the avatar loader receives the
                            // picture even when it is null.
                            if (post.user?.isBusiness == true){
                                if(post.user?.picture != null){
                                    if(context != null){
                                        Temple.loadAvatar(viewOfLayout.avatar_post, post.user?.picture, context!!)
                                    }
                                    viewOfLayout.avatar_post.visibility = View.VISIBLE
                                    viewOfLayout.tv_placeholder.visibility = View.GONE
                                }else{
                                    viewOfLayout.avatar_post.visibility = View.GONE
                                    viewOfLayout.tv_placeholder.visibility = View.VISIBLE
                                }

                            }else{
                                if(context != null){
                                    Temple.loadAvatar(viewOfLayout.avatar_post, post.user?.picture, context!!)
                                }
                            }

                            // Initials and theme are always set, so the placeholder is ready
                            // whichever view ends up visible.
                            viewOfLayout.tv_placeholder.text = PlaceholderTheme.initialsFromName(post.user?.name)
                            if (context != null) {
                                PlaceholderTheme.setPlaceholderTheme(context!!, viewOfLayout.tv_placeholder, post.user?.profile_theme)
                            }
                            viewOfLayout.updated_post.text = context?.getString(R.string.updated_on, datesById)
                        }, {
                            ExceptionUtil.handleError(it)
                        })
        )
    }

    private val getMetaLambda90: (Throwable) -> Unit =
        { ExceptionUtil.handleError(it) }

    fun suggestCardChanges(cardId: String) {
        // Opens the suggest-changes screen for the given card id.
        navigateSafely(findNavController(), PostFragmentDirections.postToCardChangesSuggestions(cardId))
    }




    private fun openMap() {
        // A screen opened from a map returns to it instead of stacking a second map.
        if (cameFromMap) {
            findNavController().navigateUp()
            return
        }

        // A list with fewer than two cards shows a "not enough places" toast. With two or more it
        // opens the list map, but only once meta, card and list are all loaded; otherwise the tap
        // does nothing. With no card list at all, a single-card map opens, e.g. in card-only mode.
        val listSize = mList?.cards?.size
        if (listSize != null) {
            if (listSize < 2) {
                Toast.makeText(context, getString(R.string.not_enough_places), Toast.LENGTH_SHORT).show()
            } else {
                val meta = mMeta
                val card = mCard
                val list = mList
                if (meta != null && card != null && list != null) {
                    navigateSafely(findNavController(), PostFragmentDirections.postToListMap(list, meta, card._id))
                }
            }
        } else {
            mCard?.let { navigateSafely(findNavController(), PostFragmentDirections.postToMapView(it)) }
        }
    }

    private fun likedPost(newState: Boolean) {
        // The like state and count change locally before the request, so the label updates at
        // once. The server's reply is not applied back here.
        mPost?.apply {
            liked = newState
            num_likes += if (newState) 1 else -1
            // Without a token only the local state and label change. With one, the request uses
            // the post's collection and the card's id, since _id inside the card block refers to
            // the card.
            val token = Auth.getToken(context)
            if (token != null) {
                val s = if (newState) "liking" else "unliking"
                mCard?.apply {
                    Log.i("PostFragment", "$s post $_id")
                    FindsAnalytics.logEvent("like_post")
                    calls.add(  ApiManager.likePost(token, relatedCollection._id, _id, if (newState) 1 else 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            println("liked post!")
                        }) {
                            ExceptionUtil.handleError(it)
                            println(it.message)
                         })
                }
                }
            // Runs whether or not a request was sent, so the label always reflects the local
            // count.
            viewOfLayout.findViewById<TextView>(R.id.list_like_count).text = num_likes.toString()

            }
        }


    private fun navigateToList() {
        // Nothing happens without a list; the list screen opens with no card to scroll to.
        mList?.let {
            navigateSafely(findNavController(), PostFragmentDirections.postToList(
                listId = it._id,
                null,
                false,
                 null,
                 null
            ))
        }
    }

    private fun gotoWebsite(link: String?) {
        if (link != null && link.startsWith("https"))
            findNavController().navigate(PostFragmentDirections.postToWeb(link))
        else
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /**
     * Hide text if it is null or empty
     */
   private fun fillUpTextButHideIfEmpty(text: String?, itemTextView: TextView?, layout: ViewGroup? = null) {
        itemTextView?.text = text
        itemTextView?.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
        layout?.visibility =  if (text.isNullOrEmpty()) GONE else VISIBLE

    }



    private fun setupPhotos(view: View, photos: List<Picture>, context: Context?, dimension: String) {
        val photosPager = view.findViewById<ViewPager>(R.id.photosPager)
        // Photo taps inside the carousel are ignored here.
        photosPager.adapter = CarouselAdapter(
            context,
            photos,
            { _, _ -> },
            dimension,
            true
        )
        // The "n of max" badge appears only for two or more photos and always starts at "1".
        view.findViewById<CardView>(R.id.card_count).visibility = if (photos.size > 1) VISIBLE else GONE
        val max = photos.size.toString()
        view.findViewById<TextView>(R.id.tvTotalSize).text = getString(R.string.totalSize, "1", max)

        // Existing listeners are cleared first, because setupPhotos runs twice per load
        // (onViewCreated, then getCollectionPost) and listeners would otherwise pile up.
        photosPager.clearOnPageChangeListeners()
        photosPager.addOnPageChangeListener(object :  ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // onPageScrolled reports the leftmost visible page. After settling on index 2, the
                // badge reads "3".
                view.findViewById<TextView>(R.id.tvCurrent).text = (position + 1).toString()
            }

            override fun onPageSelected(position: Int) {
            }
        });
        // An empty photo list hides the pager entirely.
        photosPager.isVisible = photos.isNotEmpty()
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds the share item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.post, menu)
        super.onCreateOptionsMenu(menu, inflater)

    }

    /**
     * The share item builds the same card-only or list-based text as sharePost. The sheet's
     * onShare opens the system chooser, and onCopyLink puts the text on the clipboard under the
     * label "post".
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            var shareText = ""
            if (cardOnlyMode) {
                mCard?.let { card ->
                    val cardJson = Shareable.post(null, null, card, utm = true)
                    FindsAnalytics.logEvent("share_post_mine")
                    shareText = getString(R.string.view_card_about, card.name, cardJson)
                }
            } else {
                mList?.let { list ->
                    mCard?.let { card ->
                        list.user?.let { user ->
                            val listJson = Shareable.post(
                                list, user, card, utm = true
                            )
                            val mine = list.mine(requireContext())
                            FindsAnalytics.logEvent(if (!mine) "share_post_others" else "share_post_mine")
                            shareText =
                                if (mine)
                                    getString(R.string.view_my_post_about, card.name, listJson)
                                else
                                    getString(R.string.someone_has_posted_about, user.usernameat(), card.name, listJson)
                        }
                    }
                }
            }
            val bottomShareSheet = ShareActionSheetFragment.newInstance(
                onShare = {
                    val send = Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, shareText)
                    startActivity(Intent.createChooser(send, null))
                },
                onCopyLink = {
                    val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("post", shareText))
                })
            activity?.let {
                    bottomShareSheet.show(it.supportFragmentManager, bottomShareSheet.tag)
                }
            }
        // Returns the superclass result for every item, the share item included.
        return super.onOptionsItemSelected(item)
    }


    private fun getOtherPosts(token: String, listid: String, cardid: String) {
        // The header names the card before the request starts, so it shows even while loading.
        viewOfLayout.findViewById<TextView>(R.id.tv_other_posts).text =
            getString(R.string.other_posts_about, mCard?.name)

        calls.add(
            ApiManager.getPostsOther(token, listid, cardid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val others = it
                    // An empty or null result hides the section and its spacer and stops there.
                    if (others.isNullOrEmpty()) {
                        viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility =
                            View.GONE
                        viewOfLayout.findViewById<View>(R.id.space1).visibility =
                            View.GONE
                        return@subscribe
                    }

                    // Card taps in callbacks two, five and seven open the post; three and six open
                    // the list scrolled to the card; four opens the list; the first is a no-op.
                    val adapter = PeopleSayingListAdapter(
                        { },
                        { post, _ -> onTapPost(post, false) },
                        { post, _ -> onTapPost(post, true) },
                        { post -> onTapList(post.relatedCollection, post) },
                        { post -> onTapPost(post, false) },
                        { post -> onTapPost(post, true) },
                        { post, _ -> onTapPost(post, false) }
                    )

                    // Only the first result after a fresh inflation attaches this new adapter and
                    // scrolls to RELOAD_PEOPLE_SAYING. Later results keep the adapter already on
                    // the kept recycler and only scroll to POST_TO_SELF.
                    if (RELOAD_PEOPLE) {


                    adapter.swapData(others)
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts).layoutManager =
                        LinearLayoutManager(
                            viewOfLayout.context,
                            RecyclerView.HORIZONTAL,
                            false
                        )

                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts).adapter = adapter
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts)
                        .scrollToPosition(RELOAD_PEOPLE_SAYING)
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts).visibility =
                        View.VISIBLE
                    viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility =
                        View.VISIBLE

                    // Cleared so returning to the kept view reuses the attached adapter instead of
                    // rebuilding it.
                    RELOAD_PEOPLE = false
                } else {
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts)
                        .scrollToPosition(POST_TO_SELF)
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts).visibility =
                        View.VISIBLE
                    viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility =
                        View.VISIBLE


                }




                })
                { System.out.println(it.message.toString())

                }
        )

    }


    fun gotoUsername(username: String?) {
            // A null username does nothing.
            val name = username ?: return
            val isMe = Auth.isMe(requireContext(), name)

            // NOT_ME opens that user's page; IS_ME and IS_ME_PERSONAL open the own profile, with
            // the flag false and true respectively. Any other identity does nothing.
            when (isMe) {
                Identity.NOT_ME -> navigateSafely(
                    findNavController(),
                    PostFragmentDirections.postToUser(name)
                )
                Identity.IS_ME -> navigateSafely(
                    findNavController(),
                    PostFragmentDirections.postToProfile(false)
                )
                Identity.IS_ME_PERSONAL -> navigateSafely(
                    findNavController(),
                    PostFragmentDirections.postToProfile(true)
                )
                else -> { }
            }
        }

    override fun onTapList(list: LemiList, post: Post) {
        // Only the list id is passed on; the post argument is not used.
        val listId = list._id
        navigateSafely(findNavController(), PostFragmentDirections.postToList(
            listId,
            null,
            false,
            null,
            null
        ))
    }

    override fun onTapPost(post: Post, scrollInList: Boolean) {
        // Even the scroll-in-list path requires a token; without one the tap does nothing.
        val token = Auth.getToken(context) ?: return
        val relatedCollectionId = post.relatedCollection._id
        if (scrollInList) {
            // The list screen scrolls to the given card by its id
            navigateSafely(findNavController(), PostFragmentDirections.postToList(
                relatedCollectionId, post.relatedCard._id, false, null, null))
        } else {
            // The post is refreshed with the full collection and its matching card before the post
            // screen opens, so that screen gets current list data.
            calls.add(
                ApiManager.getCollection(token, relatedCollectionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ cc ->
                        val relatedCollection: LemiList = cc
                        post.relatedCollection = relatedCollection
                        // A collection with no card list ends the subscriber without navigating.
                        val targetCard = relatedCollection.cards?.first { it._id == post.relatedCard._id } ?: return@subscribe
                        post.relatedCard = targetCard
                        FindsAnalytics.logEvent("view_post_feed_tab")
                        navigateSafely(findNavController(), PostFragmentDirections.postToPost(post, null, post.relatedCollection))
                    }, onTapPostError)
            )
        }
    }

    override fun onTapUser(user_id: String, username: String) {
        gotoUsername(username)
    }

    override fun onTapLink(webLink: String) {
        // Only https links open in the in-app browser; others are offered to an external one
        if (webLink.startsWith("https://", ignoreCase = true)) {
            findNavController().navigate(PostFragmentDirections.postToWeb(webLink))
        } else {
            val title = ""
            val message = getString(R.string.cannot_open_link)
            val negative = getString(R.string.cancel)
            val positive = getString(R.string.external_browser)
            // Cancel does nothing. The positive button hands the raw link to any app that handles
            // ACTION_VIEW.
            val alert = TwoButtonAlert.newInstance(
                    title,
                    message,
                    negative,
                    {},
                    positive,
                    { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webLink))) })
            alert.show(requireActivity().supportFragmentManager, "")
        }
    }

    override fun onTapDeepLink(deepLink: String) {
        // The result arrives asynchronously through the onLinkType* callbacks above.
        deepLinkUtil.callDeepLink(deepLink)
    }

    override fun onCheckRates(card: Card) {

    }

    override fun onLinkTypeProducts(id: String, userid: String, type: LinkType) {

    }

    override fun onShareCard(post: Post) {

    }

    override fun onTapReport(post: Post) {

    }

    override fun onSuggestedCancel(suggested: Suggested) {

    }

    override fun onTapInviteUser(invite: Invite) {

    }

    override fun onTapViewProfile(userId: String, username: String) {

    }

    override fun onTapProduct(productId: String) {

    }

    override fun onTapEditPost(post: Post) {

    }

    override fun onTapSeeAllSuggested() {

    }

    override fun onTapCoupon(couponId: String) {

    }

    /**
     * Reports errors from loading a tapped post.
     */
    private val onTapPostError = Consumer<Throwable> {
        ExceptionUtil.handleError(it)
    }

    fun getCollection(listId: String, post: Post) {
        // Without a token nothing happens. Otherwise the collection is fetched and the create-post
        // details screen opens in edit mode for the matching card.
        Auth.getToken(context)?.let {
            calls.add(ApiManager.getCollection(it, listId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe (
                            {
                                post.relatedCollection = it
                                // The first card whose id matches the post's card is used; if no
                                // card matches, the subscriber returns without
                                // navigating.
                                val listCard = it.cards?.firstOrNull { card -> card._id == post.relatedCard._id }
                                listCard?.let {
                                    post.relatedCard = listCard
                                } ?: return@subscribe

                                // The genre entry is lower-cased and compared with the wishlist
                                // and memory values. A missing entry becomes "null" and any other
                                // value falls back to recommendation; "WISHLIST" maps to the
                                // wishlist value.
                                val genre = if (it.genresById?.get(listCard._id).toString().toLowerCase() == Genre.WISHLIST.value) {
                                    Genre.WISHLIST.value
                                } else if (it.genresById?.get(listCard._id).toString().toLowerCase() == Genre.MEMORY.value) {
                                    Genre.MEMORY.value
                                } else {
                                    Genre.RECOMMENDATION.value
                                }
                                // The fetched collection is passed along, and the final true opens
                                // the screen for editing.
                                val action = PostFragmentDirections.postToCreatePostDetails(
                                        null,
                                        genre,
                                        listCard,
                                        false,
                                        it,
                                        true)
                                findNavController().navigateSafely(action)
                            },
                            {
                                ExceptionUtil.handleError(it)
                            }
                    ))
        }
    }

    private fun navigateToPost(card: Card?, lemiList: LemiList?, listMeta: ListMeta?) {
        if (card == null) return

        // A post object is built only when both the list and its meta are known; otherwise the
        // card opens alone.
        val post = if (lemiList != null && listMeta != null) card.toPost(lemiList, listMeta) else null
        val action = PostFragmentDirections.postToPost(post, card)
        findNavController().navigateSafely(action)
    }

    override fun onLikeCard(post: Post, card: Card, liked: Boolean, position: Int, isPostFragment: Boolean) {

        // Update ui
        if (!isPostFragment) {
            // Posts shown on other screens are updated locally with the count floored at 0.
            // Unliking at 0 keeps 0, and liking at 4 gives 5.
            var delta = if (liked) 1 else -1
            var num_likes = Math.max(0, post.num_likes + delta)
            post.liked = liked
            post.num_likes = num_likes
        }

        // Send Api request
        Auth.getToken(context)?.let { token ->

            var boolAction = if (liked) "liking" else "unliking"
            Log.i(TAG, "$boolAction post ${card._id} in collection ${post.relatedCollection._id}")

            FindsAnalytics.logEvent("like_post")
            // The request uses the post's collection id and the given card's id with 1 or 0. A
            // successful reply overwrites num_likes with the server's count.
            calls.add(
                ApiManager.likePost(token, post.relatedCollection._id, card._id, if (liked) 1 else 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            post.num_likes = result.num_likes
                        },
                        { error ->
                            ExceptionUtil.handleError(error)
                            println(error.message)
                        }
                    ))
        }
    }

    override fun onCommentCard(post: Post) {
        // The comments screen receives the card name (empty when missing), the collection id and
        // the card id.
        val action = PostFragmentDirections.postToComments(post.relatedCard.name ?: "", post.relatedCollection._id, post.relatedCard._id)
        findNavController().navigateSafely(action)
    }

    override fun onSaveCard(lemiList: LemiList, post: Post, card: Card) {
        // The post argument is not used; the sheet opens without auto-tap.
        showSaveActionSheetForCard(lemiList, card, false)
    }

    fun showSaveActionSheetForCard(lemiList: LemiList?, card: Card, autoTap: Boolean = false) {
        // Nothing opens without a list. The share text is empty when the list has no owner.
        lemiList?.let {
            val user = lemiList.user
            val shareText = if (user == null) "" else Shareable.post(lemiList, user, card, false)
            // Both "saved" callbacks show a "saved in" toast with the list title, and the create
            // callback opens list settings in create-and-add mode for this card.
            val addOverlay = AddOverlayFragment.newInstance(
                    lemiList,
                    card,
                    2,
                    autoTap,
                    null,
                    { Toast.makeText(requireContext(), getString(R.string.saved_in, it.title), Toast.LENGTH_SHORT).show() },
                    {},
                    { navigateSafely(findNavController(), PostFragmentDirections.postToListSettings(ListSettingsMode.CREATE_AND_ADD_CARD, cardID = card._id)) },
                    { Toast.makeText(requireContext(), getString(R.string.saved_in, it.title), Toast.LENGTH_SHORT).show() },
                    { _, _, _, _ -> },
                    shareText)
            addOverlay.show(requireActivity().supportFragmentManager, addOverlay.tag)
        }
    }

    fun report(reason: String, list: LemiList) {
        // Without a token nothing is sent. The error toast prefers the exception message over the
        // generic failure text.
        Auth.getToken(requireContext())?.let { token ->
            calls.add(
                ApiManager.report(token, list._id, reason)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            Toast.makeText(requireContext(), getString(R.string.report_submitted), Toast.LENGTH_SHORT).show()
                        },
                        { error ->
                            Toast.makeText(requireContext(), error.message ?: getString(R.string.report_submission_failed), Toast.LENGTH_SHORT).show()
                        }
                    )
            )
        }
    }

    override fun onDestroy() {
        // Requests are disposed only when the fragment is destroyed. Because viewOfLayout outlives
        // each view cycle, results arriving while the fragment is on the back stack still update
        // that kept view.
        calls.clear()
        super.onDestroy()
    }

    /**
     * The card's save sheet, shared by saveButton, btn_add and the add-to-wishlist row.
     */
    private fun attachPostToList() = showSaveSheet(viewOfLayout)

    private fun openProfile(username: String) = gotoUsername(username)

    /**
     * All share icons go through sharePost.
     */
    private fun onClickShare() = sharePost(viewOfLayout)

    private fun openMail() = emailCard(viewOfLayout)

    private fun openCaller() = callCard(viewOfLayout)

    private fun openWebsite() = openCardWebsite(viewOfLayout)

    private fun openComment() {
        // Opens comments only when a post is shown; commentOnPost resets the reload globals first.
        mPost?.let { commentOnPost(it, viewOfLayout) }
    }

    private fun openAddress() = openMap()

    private fun websiteAddress(post: Post) = gotoWebsite(post.relatedCard.website)

    private fun likePost() {
        // Toggles the like based on the post's current liked flag; does nothing without a post.
        mPost?.let { likePost(it, viewOfLayout) }
    }

    /**
     * The dialog is shown as soon as it is built. OK starts with no listener so the caller can
     * attach one; Cancel just dismisses.
     */
    private fun getDialog(): AlertDialog = AlertDialog.Builder(requireContext())
            .setMessage(R.string.open_link)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .show()

    /**
     * Returns null for a dialog that has not been shown, which is why getDialog shows it first.
     */
    private fun getOKButton(dialog: AlertDialog): Button? = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

    /**
     * Preview taps follow the same rules as any write-up link.
     */
    private fun openCard(url: String) = onTapLink(url)

    private fun shareAsText(info: String) {
        // Copies the text and confirms with a toast; nothing happens without a context.
        context?.let {
            copyToClipboard(it, info)
            Toast.makeText(it, getString(R.string.link_copied), Toast.LENGTH_LONG).show()
        }
    }

    private fun shareAsImage(info: String) {
        // Sends the text as plain text through the system chooser.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, info), null))
    }
}

// Callbacks for Slinky.process: user, phone, e-mail and web links in the write-up.
private fun descTextOne(fragment: PostFragment): (String) -> Unit = { fragment.gotoUsername(it) }
private fun descTextTwo(fragment: PostFragment): (String) -> Unit = { fragment.onTapMobile(it) }
private fun descTextThree(fragment: PostFragment): (String) -> Unit = { fragment.onTapEmail(it) }
private fun descTextFour(fragment: PostFragment): (String) -> Unit = { fragment.onTapLink(it) }

// Copy-link and share callbacks of the list share sheet.
private fun shareListSheetOne(fragment: PostFragment, message: String): () -> Unit = {
    fragment.context?.let {
        copyToClipboard(it, message)
        Toast.makeText(it, fragment.getString(R.string.link_copied), Toast.LENGTH_LONG).show()
    }
}
private fun shareListSheetTwo(fragment: PostFragment, message: String): () -> Unit = ShareListAction(fragment, message)
