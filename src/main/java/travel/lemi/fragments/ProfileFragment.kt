/*
 * Shows the signed-in user's own profile in one of four modes, picked from the navigation argument
 * and the stored user: personal, universal personal, legacy business and universal business.
 * onCreateView inflates the layout once, keeps it in viewOfLayout and wires the click and scroll
 * handlers. onResume switches the personal or business sections on and then calls getUserData,
 * whose server response goes into userDataLoaded. userDataLoaded fills the header, counts and list
 * grid, starts the post timeline or business requests, and pushes the user into the activity's
 * shared models. Image uploads from PhotoUploadFragment are routed by imageRequestor to the avatar
 * or the cover, and every Rx subscription is added to `calls`, which onDestroyView clears.
 */
package travel.lemi.fragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.stfalcon.imageviewer.StfalconImageViewer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.CollectionsListAdapter
import travel.lemi.adapters.PostTimelineAdapter
import travel.lemi.adapters.PostTimelineDelegate
import travel.lemi.adapters.ProfileAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.Invite
import travel.lemi.models.LemiList
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.SettingsType
import travel.lemi.models.Suggested
import travel.lemi.models.User
import travel.lemi.util.FeatureFlagManager
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.FormattedAmount
import travel.lemi.util.RAMManager
import travel.lemi.util.Shareable
import travel.lemi.util.Temple
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.ViewAnimationUtils
import travel.lemi.util.RELOAD_PEOPLE
import travel.lemi.util.RELOAD_PEOPLE_SAYING
import travel.lemi.util.RELOAD_PRODUCTS
import travel.lemi.util.sortedPosition
import travel.lemi.util.distanceLayout
import travel.lemi.util.selectPost
import travel.lemi.util.navigateSafely
import travel.lemi.util.openBrowser
import travel.lemi.util.sendEmail
import travel.lemi.util.openDialer
import travel.lemi.util.smsIntent
import travel.lemi.util.emailIntent
import travel.lemi.util.copyToClipboard
import travel.lemi.util.slideTop
import travel.lemi.util.toPx
import travel.lemi.viewmodels.InfiniteViewModel
import travel.lemi.views.FollowButton

/**
 * Besides being the profile screen, it answers PostTimelineDelegate taps from the timeline adapter
 * and the popup menu's item clicks, so most of its methods are callbacks that turn a tap into
 * navigation or one API request.
 */
class ProfileFragment : PhotoUploadFragment(), PostTimelineDelegate, PopupMenu.OnMenuItemClickListener {
    //-Adapter
    private lateinit var mAdapter: ProfileAdapter
    /**
     * Profile on screen. onCreateView takes it from Auth, and each successful getUserData response
     * replaces it. Navigation arguments use `me?._id.toString()`, so a null user passes the text
     * "null".
     */
    private var me: User? = null
    /**
     * Holds the previous scroll offset from the latest scroll event. It is compared with 143dp to
     * decide whether the name shows in the toolbar.
     */
    private var totalDY: Int = 0
    /**
     * Set once setAdapter has given layout managers to the business, timeline and list
     * RecyclerViews.
     */
    private var hasLayoutManager: Boolean = false
    /**
     * Root view, kept for the fragment's whole life. onCreateView returns it unchanged when it is
     * already set, so listeners and adapters wired on first inflation survive a view recreation.
     * It is lateinit, so reading it before the first onCreateView throws.
     */
    lateinit var viewOfLayout: View

    /**
     * Rebuilt on every non-empty emission of the feed LiveData in getPostsData.
     */
    private lateinit var mPostTimelineAdapter: PostTimelineAdapter
    /**
     * Created in userDataLoaded only when the user has at least one collection.
     */
    private lateinit var mcollectionsListAdapter: CollectionsListAdapter

    /**
     * Set to true by the delegate taps that lead off this screen and by the create-list path of
     * the save sheet.
     */
    private var wasTapped: Boolean = false

    /**
     * Recomputed at the start of every onCreateView. It drives section visibility, the getUserData
     * endpoint, the settings target and the popup menu items.
     */
    private var mode: ProfileMode = ProfileMode.PERSONAL
    /**
     * Which image the current photo upload is for. An avatar tap sets PROFILE, and the photo sheet
     * can switch it to COVER. It is read when the crop ratio is asked for, when the picture id
     * arrives and when the full upload finishes, so it must not change between those steps.
     */
    private var imageRequestor: ImageRequestor = ImageRequestor.PROFILE

    /**
     * Lists shown in the profile grid: the pinned ones if any list is pinned, otherwise at most
     * the first two.
     */
    var collections: List<LemiList> = emptyList()

    companion object {
        // Tag for the delete-confirmation dialog shown in childFragmentManager.
        private const val FRAGMENT_DIALOG = "fragment_dialog"
        private const val TAG = "ProfileFragment"
    }

    /**
     * Profile variant. The two personal values show the personal header, FAB and list section. The
     * two business values show rv_business, the business button bar, offers, and the scroll-driven
     * bar sliding.
     */
    private enum class ProfileMode {
        PERSONAL,
        LEGACY_BUSINESS,
        UNIVERSAL_PERSONAL,
        UNIVERSAL_BUSINESS;
        /**
         * True only for LEGACY_BUSINESS and UNIVERSAL_BUSINESS.
         */
        fun isBusiness(): Boolean = this == LEGACY_BUSINESS || this == UNIVERSAL_BUSINESS
    }

    /**
     * Crop ratio for the parent's upload flow, chosen from imageRequestor at the moment it is
     * read: 1:1 for an avatar, 16:9 for a cover.
     */
    override val cropRatio: Size get() {
        return when (imageRequestor) {
            ImageRequestor.PROFILE -> Size(1, 1)
            ImageRequestor.COVER -> Size(16, 9)
        }
    }

    /**
     * Sends the uploaded picture id to the cover or the avatar endpoint, depending on
     * imageRequestor. The success handlers are empty; the screen is updated by
     * onFullImageUploaded. Without a token it returns before any request. Both branches log the
     * same analytics event name.
     */
    override fun onReceiveImageId(picture: Picture) {
        if (imageRequestor == ImageRequestor.COVER) {
            val token = Auth.getToken(context) ?: return
            FindsAnalytics.logEvent("add_profile_picture")
            calls.add(
                ApiManager.changeProfileCover(token, picture._id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                    }, { throwable -> showGenericError(throwable) })
            )
        }
        if (imageRequestor == ImageRequestor.PROFILE) {
            val token = Auth.getToken(context) ?: return
            FindsAnalytics.logEvent("add_profile_picture")
            calls.add(
                ApiManager.changeAvatar(token, picture._id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                    }, { throwable -> showGenericError(throwable) })
            )
        }
    }

    /**
     * Draws the new avatar at size 180, writes the picture into the stored personal user and saves
     * it through Auth. It then asks the host activity to refresh its universal popup and gives the
     * picture to the business adapter. The host must implement MainActivityListener, or the cast
     * throws ClassCastException.
     */
    private fun refreshProfilePic(picture: Picture) {
        val user = Auth.userPersonal(requireContext())
        Temple.loadAvatar(viewOfLayout.findViewById(R.id.avatar), picture, viewOfLayout.context,180)
        user?.let {
            it.picture = picture
            Auth.updateUserBasedOnUniversal(requireContext(), user)
        }
        (activity as MainActivityListener).refreshUniversalPopup()
        // mAdapter is assigned only in setAdapter, which onCreateView calls only when a user was
        // found, so this line relies on that having happened.
        mAdapter.notifyNewPicture(picture)
    }

    /**
     * Only the business adapter shows the cover, so only the adapter is told.
     */
    private fun refreshCoverPhoto(picture: Picture) {
        mAdapter.notifyNewCover(picture)
    }

    /**
     * The two checks cannot both match, because imageRequestor holds one value. Each finished
     * upload refreshes just the avatar or just the cover.
     */
    override fun onFullImageUploaded(picture: Picture) {
        if (imageRequestor == ImageRequestor.PROFILE) {
            refreshProfilePic(picture)
        }
        if (imageRequestor == ImageRequestor.COVER) {
            refreshCoverPhoto(picture)
        }
    }

    /**
     * Runs on every view creation. The analytics events and the mode recalculation happen even
     * when the stored view is returned early.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Analytics
        FindsAnalytics.logEvent("view_profile_tab")
        FindsAnalytics.logEvent("view_profile_tab_loggedin")


        // Argument Handlers
        val args = ProfileFragmentArgs.fromBundle(arguments ?: Bundle())
        val universalPersonal = args.isUniversalPersonal
        // A universal personal profile reads the separate personal user slot, and every other mode
        // reads the main user.
        me = if (universalPersonal) {
            Auth.userPersonal(context)
        } else {
            Auth.user(context)
        }
        mode = ProfileMode.PERSONAL
        // Cases are tried in order, so the navigation flag wins over the user's own flags. For
        // example, a user with both isUniversal and isBusiness true, opened without the flag, gets
        // UNIVERSAL_BUSINESS. The same user opened with the flag gets UNIVERSAL_PERSONAL.
        mode = when {
            universalPersonal -> ProfileMode.UNIVERSAL_PERSONAL
            me?.isUniversal == true -> ProfileMode.UNIVERSAL_BUSINESS
            me?.isBusiness == true -> ProfileMode.LEGACY_BUSINESS
            else -> ProfileMode.PERSONAL
        }

        // Return if needed
        if (::viewOfLayout.isInitialized) {
            return viewOfLayout
        }

        // Shared reload flags from util are reset here, but only on first inflation, not when the
        // stored view is reused.
        RELOAD_PEOPLE = true

        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_profile, container, false)
        // With no stored user, mAdapter stays unassigned until nothing assigns it. Code that
        // touches mAdapter later depends on this call having run.
        me?.let { setAdapter(it) }
        RELOAD_PEOPLE_SAYING = 0
        RELOAD_PRODUCTS = 0

        // The add-list FAB appears only in the two personal modes.
        viewOfLayout.findViewById<FloatingActionButton>(R.id.fab).visibility = if ((mode == ProfileMode.PERSONAL) || mode == ProfileMode.UNIVERSAL_PERSONAL) VISIBLE else GONE

        //--add/edit-list button
        viewOfLayout.findViewById<FloatingActionButton>(R.id.fab)
            .setOnClickListener {
                // Auth.getLists is the list cache that setAdapter and userDataLoaded fill. Empty
                // sends the user to the list-naming tutorial; otherwise the list settings screen
                // opens in create-and-open mode.
                if (Auth.getLists().isEmpty()) {
                    navigateSafely(
                        findNavController(),
                        ProfileFragmentDirections.profileToTutorialListsName(true)
                    )
                } else {
                    navigateSafely(
                        findNavController(),
                        ProfileFragmentDirections.profileToListSettings(ListSettingsMode.CREATE_AND_GOTO_LIST)
                    )
                }
            }

        // <editor-fold desc="Business toolbar">
        //-Toolbar calls
        viewOfLayout.findViewById<ImageButton>(R.id.business_btns_close)
            .setOnClickListener { findNavController().navigateUp() }
        viewOfLayout.findViewById<ImageButton>(R.id.business_btns_qr)
            .setOnClickListener { gotoScan() }
        viewOfLayout.findViewById<ImageButton>(R.id.business_btns_settings)
            .setOnClickListener { gotoSettings() }
        viewOfLayout.findViewById<ImageButton>(R.id.business_btns_share)
            .setOnClickListener { gotoShare() }
        // The business settings button is shown only for LEGACY_BUSINESS, even though the other
        // business buttons are wired for both business modes.
        viewOfLayout.findViewById<ImageButton>(R.id.business_btns_settings)
            .visibility = if (mode == ProfileMode.LEGACY_BUSINESS) VISIBLE else GONE
        // </editor-fold>

        //-Toolbar calls
        viewOfLayout.findViewById<Button>(R.id.btnCreateList)
            .setOnClickListener {
                // Same branching as the FAB: the tutorial when no lists are cached, the
                // create-list settings otherwise.
                if (Auth.getLists().isEmpty()) {
                    navigateSafely(
                        findNavController(),
                        ProfileFragmentDirections.profileToTutorialListsName(true)
                    )
                } else {
                    navigateSafely(
                        findNavController(),
                        ProfileFragmentDirections.profileToListSettings(ListSettingsMode.CREATE_AND_GOTO_LIST)
                    )
                }
            }
        // The button, the short bio and the expanded bio all toggle the same expanded section
        // through seeMore.
        viewOfLayout.findViewById<Button>(R.id.see_more).setOnClickListener { seeMore() }
        viewOfLayout.findViewById<TextView>(R.id.bio).setOnClickListener { seeMore() }
        viewOfLayout.findViewById<TextView>(R.id.bio_expand).setOnClickListener { seeMore() }

        //-Button calls
        viewOfLayout.findViewById<Button>(R.id.btnEdit).setOnClickListener { gotoEditProfile() }
        viewOfLayout.findViewById<ImageView>(R.id.ImgClose).setOnClickListener { findNavController().navigateUp() }
        // The popup is anchored to the share icon, not to the settings icon that was tapped.
        viewOfLayout.findViewById<ImageView>(R.id.ImgSetting).setOnClickListener {
            val popupMenuButton = viewOfLayout.findViewById<ImageView>(R.id.ImgShare)
            showPopup(popupMenuButton)
        }
        viewOfLayout.findViewById<ImageView>(R.id.ImgShare).setOnClickListener {
            gotoShare()
        }
        viewOfLayout.findViewById<Button>(R.id.seeList).setOnClickListener {
            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToAllLists(this.me)
            )
        }
        // The count rows open detail screens keyed by the user id string, with the second argument
        // null.
        viewOfLayout.findViewById<LinearLayout>(R.id.llCountries).setOnClickListener {
            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToCountryVanity(
                    this.me?._id.toString(), null
                )
            )
        }

        viewOfLayout.findViewById<LinearLayout>(R.id.llCities).setOnClickListener {
            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToCityVanity(
                    this.me?._id.toString(), null
                )
            )
        }

        viewOfLayout.findViewById<LinearLayout>(R.id.llFollowing).setOnClickListener {
            FindsAnalytics.logEvent("view_following_mine")
            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToFollowing(this.me?._id.toString(), null)
            )
        }

        // Posts and recommendations both open the place screen with the same arguments.
        viewOfLayout.findViewById<LinearLayout>(R.id.llPosts).setOnClickListener {
            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToPlaceVanity(
                    this.me?._id.toString(), null
                )
            )
        }

        viewOfLayout.findViewById<LinearLayout>(R.id.llrecommended).setOnClickListener {
            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToPlaceVanity(
                    this.me?._id.toString(), null
                )
            )
        }

        // setOnClickListener keeps only the latest listener, so this one replaces the identical
        // one set just above.
        viewOfLayout.findViewById<LinearLayout>(R.id.llrecommended).setOnClickListener {
            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToPlaceVanity(
                    this.me?._id.toString(), null
                )
            )
        }

        // Logs an analytics event first, then opens the followers list for this user id.
        viewOfLayout.findViewById<LinearLayout>(R.id.llfollowers).setOnClickListener {
            FindsAnalytics.logEvent("view_followers_mine")
            navigateSafely(findNavController(), ProfileFragmentDirections.profileToFollowers(this.me?._id.toString(), null))
        }


        // Defaults to PROFILE before the sheet opens. The sheet's first callback keeps PROFILE,
        // the second switches to COVER and the third does nothing. The choice only matters when
        // the parent later asks for cropRatio and delivers the picture.
        viewOfLayout.findViewById<ImageView>(R.id.avatar).setOnClickListener {
            imageRequestor = ImageRequestor.PROFILE
            val sheet = PhotosActionSheetFragment.newInstance({
                imageRequestor = ImageRequestor.PROFILE
            },
                {
                    imageRequestor = ImageRequestor.COVER
                },
                {

                },
                false)
            sheet.show(requireActivity().supportFragmentManager, sheet.tag)
        }
        //-Scroll Listener
        viewOfLayout.findViewById<NestedScrollView>(R.id.nestedScrollView)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
                if ((v.getChildAt(v.childCount - 1) == null) || !isVisible) {
                    return@OnScrollChangeListener
                }
                totalDY = oldScrollY
                context?.let { context ->
                    val scrollDirDown: Boolean = scrollY > oldScrollY

                    // The check parses as (bar visible) == scrollingDown. It matches when the bar
                    // is visible and the user scrolls down, and slideTop(false) hides it. It also
                    // matches when the bar is hidden and the user scrolls up, and slideTop(true)
                    // shows it. Otherwise nothing moves, so a repeated event in the same direction
                    // does not restart the animation.
                    if (mode.isBusiness()) {
                        if (viewOfLayout.findViewById<RelativeLayout>(R.id.business_btns).visibility == View.VISIBLE == scrollDirDown) {
                            slideTop(
                                !scrollDirDown,
                                viewOfLayout.findViewById<RelativeLayout>(R.id.business_btns)
                            )
                        }
                    }

                    //-Show the name in the toolbar once scrolled past the header
                    if (totalDY > 143.toPx(context)
                    ) {
                        (activity as MainActivityListener).updateTitle(this.me?.name ?: "")
                        viewOfLayout.findViewById<TextView>(R.id.toolbarname).text = this.me?.name ?: ""
                    } else {
                        viewOfLayout.findViewById<TextView>(R.id.toolbarname).text = ""
                    }
                }
            })

        return viewOfLayout
    }

    /**
     * Needs a loaded user: `me!!` throws NullPointerException when none is stored. The share text
     * combines the @-username and the profile link from Shareable.
     */
    private fun gotoShare() {
        val url = Shareable.profile(me!!, true)
        val message = this.getString(
            R.string.follow_me,
            me!!.usernameat(),
            url
        )
        FindsAnalytics.logEvent("share_profile")
        // The sheet's four callbacks, in order: copy the text and toast, open the QR screen, open
        // the system chooser with a title, and open the chooser without a title.
        val sheet = ProfileShareActionSheetFragment.newInstance({
            context?.let { copyToClipboard(it, message) }
            context?.let { Toast.makeText(it, getString(R.string.link_copied), Toast.LENGTH_LONG).show() }
        }, {
            gotoScan()
        }, {
            //Otherwise launch the app chooser
            activity?.let { activity ->
                ShareCompat.IntentBuilder(activity)
                    .setType("text/plain")
                    .setChooserTitle(getString(R.string.share_profile))
                    .setText(message)
                    .startChooser()
            }
        }, {
            activity?.let { activity ->
                ShareCompat.IntentBuilder(activity)
                    .setType("text/plain")
                    .setText(message)
                    .startChooser()
            }
        })
        activity?.supportFragmentManager?.let { sheet.show(it, sheet.tag) }
    }

    /**
     * Toggles the expanded bio section. The work is posted back to the UI thread, because views
     * may only be touched there. Calling shutdown right after execute still lets the queued task
     * run, since shutdown only refuses new tasks.
     */
    private fun seeMore() {
        val myExecutor = Executors.newSingleThreadExecutor()
        myExecutor.execute {
            activity?.runOnUiThread {
                // Visibility of llExpanded is the only toggle state. Collapsing restores the short
                // bio and the see-more icon, and expanding swaps in the full bio and the see-less
                // icon.
                if (viewOfLayout.findViewById<LinearLayout>(R.id.llExpanded).visibility == View.VISIBLE) {
                    ViewAnimationUtils.collapse(viewOfLayout.findViewById<LinearLayout>(R.id.llExpanded))
                    viewOfLayout.findViewById<Button>(R.id.see_more).setBackgroundResource(R.drawable.ic_see_more)
                    viewOfLayout.findViewById<TextView>(R.id.bio_expand).visibility = View.GONE
                    viewOfLayout.findViewById<TextView>(R.id.bio).visibility = View.VISIBLE
                    // The background wraps its content when collapsed and fills the parent when
                    // expanded. requestLayout is needed for a changed height to take effect.
                    viewOfLayout.findViewById<RelativeLayout>(R.id.yellowProfileBackground).layoutParams.height =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    viewOfLayout.findViewById<RelativeLayout>(R.id.yellowProfileBackground).requestLayout()
                    viewOfLayout.findViewById<LinearLayout>(R.id.llBottomMenu).visibility = View.VISIBLE
                } else {
                    ViewAnimationUtils.expand(viewOfLayout.findViewById<LinearLayout>(R.id.llExpanded))
                    viewOfLayout.findViewById<Button>(R.id.see_more).setBackgroundResource(R.drawable.ic_sell_less)
                    viewOfLayout.findViewById<TextView>(R.id.bio_expand).visibility = View.VISIBLE
                    viewOfLayout.findViewById<TextView>(R.id.bio).visibility = View.GONE
                    viewOfLayout.findViewById<RelativeLayout>(R.id.yellowProfileBackground).layoutParams.height =
                        ViewGroup.LayoutParams.MATCH_PARENT
                    viewOfLayout.findViewById<RelativeLayout>(R.id.yellowProfileBackground).requestLayout()
                    viewOfLayout.findViewById<LinearLayout>(R.id.llBottomMenu).visibility = View.VISIBLE
                }
            }
        }
        myExecutor.shutdown()
    }

    /**
     * The view outlives the fragment's pauses. Each resume therefore re-applies the expansion
     * state from llExpanded's visibility, then the mode-based sections, then reloads the user.
     */
    override fun onResume() {
        super.onResume()

        // The background always goes back to wrap height on resume, even when the expanded branch
        // below keeps the section open.
        viewOfLayout.findViewById<RelativeLayout>(R.id.yellowProfileBackground).layoutParams.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
        viewOfLayout.findViewById<RelativeLayout>(R.id.yellowProfileBackground).requestLayout()
        // When expanded, llExpanded is reset to wrap height, because a finished expand animation
        // may have left a fixed height.
        if (viewOfLayout.findViewById<LinearLayout>(R.id.llExpanded).visibility == View.VISIBLE) {
            viewOfLayout.findViewById<Button>(R.id.see_more).setBackgroundResource(R.drawable.ic_sell_less)
            viewOfLayout.findViewById<LinearLayout>(R.id.llExpanded).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            viewOfLayout.findViewById<LinearLayout>(R.id.llExpanded).requestLayout()
            viewOfLayout.findViewById<LinearLayout>(R.id.llExpanded).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.bio_expand).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.bio).visibility = View.GONE
        } else {
            viewOfLayout.findViewById<Button>(R.id.see_more).setBackgroundResource(R.drawable.ic_see_more)
            viewOfLayout.findViewById<LinearLayout>(R.id.llExpanded).visibility =
                View.GONE
            viewOfLayout.findViewById<TextView>(R.id.bio).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.bio_expand).visibility = View.GONE
        }

        viewOfLayout.findViewById<RecyclerView>(R.id.rv_business).visibility =
            if (mode.isBusiness()) VISIBLE else GONE

        // Personal toolbar, personal header and yellow background show for the personal modes; the
        // business list and button bar show for the business modes.
        viewOfLayout.findViewById<RelativeLayout>(R.id.rl_toolbarProfile)
            .visibility = if (!mode.isBusiness()) VISIBLE else GONE
        viewOfLayout.findViewById<LinearLayout>(R.id.ll_personal_header).visibility =
            if (!mode.isBusiness()) VISIBLE else GONE
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_business).visibility =
            if (mode.isBusiness()) VISIBLE else GONE
        viewOfLayout.findViewById<RelativeLayout>(R.id.yellowProfileBackground).visibility =
            if (!mode.isBusiness()) VISIBLE else GONE
        viewOfLayout.findViewById<RelativeLayout>(R.id.yellowProfileShadow).visibility =
            if (!mode.isBusiness()) VISIBLE else GONE
        viewOfLayout.findViewById<RelativeLayout>(R.id.business_btns).visibility =
            if (!mode.isBusiness()) View.GONE else VISIBLE

        //Refresh the user data, also when returning to this screen
        getUserData()
    }

    /**
     * Replaced by a new view model on every getPostsData call. Each one is observed with
     * viewLifecycleOwner, so its observer stops when the view is destroyed.
     */
    private var feedViewModel: InfiniteViewModel<Post>? = null
    /**
     * Builds a paged feed of posts for the given user id and shows or hides the timeline section
     * from what it emits. Without a token it returns and the section keeps its current state.
     */
    private fun getPostsData(me: User?) {
        val token = Auth.getToken(context) ?: return

        feedViewModel = InfiniteViewModel(
            token,
            1,
            Post::class.java,
            null,
            true,
            me?._id.toString()
        )

        // An empty emission hides the timeline, its divider and the dropdown. A non-empty one
        // builds a new adapter with the whole list and shows all three.
        feedViewModel?.articleLiveData?.observe(viewLifecycleOwner, {
            if (it.size == 0 || it == null) {
                viewOfLayout.findViewById<RecyclerView>(R.id.rv_postTimeline).visibility = View.GONE
                viewOfLayout.findViewById<ImageView>(R.id.img_divider).visibility = View.GONE
                viewOfLayout.findViewById<RelativeLayout>(R.id.rl_dropdown).visibility = View.GONE
            } else {
                mPostTimelineAdapter = PostTimelineAdapter(this)
                mPostTimelineAdapter.swapList(it)
                viewOfLayout.findViewById<RecyclerView>(R.id.rv_postTimeline).adapter = mPostTimelineAdapter
                viewOfLayout.findViewById<RecyclerView>(R.id.rv_postTimeline).visibility = View.VISIBLE
                viewOfLayout.findViewById<ImageView>(R.id.img_divider).visibility = View.VISIBLE
                viewOfLayout.findViewById<RelativeLayout>(R.id.rl_dropdown).visibility = View.VISIBLE
            }
        })
    }

    //-Retrieve the user data
    private fun getUserData() {
        val token = Auth.getToken(context) ?: return

        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE

        // PERSONAL and LEGACY_BUSINESS share getMe. The universal modes use their own endpoints,
        // each passing true as the first argument.
        val observable = when (mode) {
            ProfileMode.PERSONAL -> ApiManager.getMe(token)
            ProfileMode.UNIVERSAL_PERSONAL -> ApiManager.getMePersonal(true, token)
            ProfileMode.UNIVERSAL_BUSINESS -> ApiManager.getMeBusiness(true, token)
            ProfileMode.LEGACY_BUSINESS -> ApiManager.getMe(token)
        }
        calls.add(
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ me: User -> userDataLoaded(token, me) }, { throwable -> userDataFailed(throwable) })
        )
    }

    /**
     * Called on the main thread with the fresh user. It stores the user, fills every header view,
     * rebuilds the list grid, starts follow-up requests and shares the user with the activity. Any
     * later API result that reloads the user comes back through here.
     */
    private fun userDataLoaded(token: String, me: User) {
        this.me = me

        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE

        Temple.loadAvatar(viewOfLayout.findViewById(R.id.avatar), me.picture, viewOfLayout.context,180)

        viewOfLayout.findViewById<TextView>(R.id.name).text = me.name
        viewOfLayout.findViewById<TextView>(R.id.username).text = me.usernameat()
        viewOfLayout.findViewById<TextView>(R.id.location).text = me.home_city?.name
        // The counts are set only when vanity is present; otherwise the previous numbers stay on
        // screen.
        me.vanity?.let { vanity ->
            viewOfLayout.findViewById<TextView>(R.id.tvCountries).text = FormattedAmount.formatWithCommas(vanity.countries)
            viewOfLayout.findViewById<TextView>(R.id.tvFollowing).text = FormattedAmount.formatWithCommas(vanity.following)
            viewOfLayout.findViewById<TextView>(R.id.tvCities).text = FormattedAmount.formatWithCommas(vanity.cities)
            viewOfLayout.findViewById<TextView>(R.id.tvPosts).text = FormattedAmount.formatWithCommas(vanity.places)
            viewOfLayout.findViewById<TextView>(R.id.tvrecommended).text = FormattedAmount.formatWithCommas(vanity.recommendations)
            viewOfLayout.findViewById<TextView>(R.id.tvfollowers).text = FormattedAmount.formatWithCommas(vanity.followers)
        }

        // Only the exact lowercase values bronze, silver and gold change the badge. Any other
        // value, or null, leaves whatever image and text were there before.
        if(me.patron_status == "bronze"){
            viewOfLayout.findViewById<ImageView>(R.id.imgPatron).setImageResource(R.drawable.ic_new_patron)
            viewOfLayout.findViewById<TextView>(R.id.tvPatron).text = getContext()?.getString(R.string.new_patron)
        }else  if(me.patron_status == "silver"){
            viewOfLayout.findViewById<ImageView>(R.id.imgPatron).setImageResource(R.drawable.ic_silver_patron)
            viewOfLayout.findViewById<TextView>(R.id.tvPatron).text = getContext()?.getString(R.string.silver_patron)
        }else if(me.patron_status == "gold"){
            viewOfLayout.findViewById<ImageView>(R.id.imgPatron).setImageResource(R.drawable.ic_gold_patron)
            viewOfLayout.findViewById<TextView>(R.id.tvPatron).text = getContext()?.getString(R.string.gold_patron)
        }


        // The follow button is set up with username and state, then hidden, since this screen
        // shows the signed-in user's own profile.
        viewOfLayout.findViewById<FollowButton>(R.id.follow)
            .setAdditionalListener {
                onTapFollowButton()
            }

        viewOfLayout.findViewById<FollowButton>(R.id.follow).setUsername(me.username)

        viewOfLayout.findViewById<FollowButton>(R.id.follow).setState(me.followState())

        viewOfLayout.findViewById<FollowButton>(R.id.follow).visibility = GONE

        //Bio line
        if ( !me.bio.isNullOrEmpty()) {
            viewOfLayout.findViewById<TextView>(R.id.bio).text = me.bio
            viewOfLayout.findViewById<TextView>(R.id.bio_expand).text = me.bio

        } else {
            viewOfLayout.findViewById<TextView>(R.id.bio).text = getContext()?.getString(R.string.add_a_line_or_two_about_yourself)
            viewOfLayout.findViewById<TextView>(R.id.bio_expand).text = getContext()?.getString(R.string.add_a_line_or_two_about_yourself)
        }


        // Each social icon appears only when its field is non-empty. The click handlers below pass
        // the stored value as given to openBrowser.
        viewOfLayout.findViewById<ImageView>(R.id.imgFacebook).visibility =
            if ( !me.social_facebook.isNullOrEmpty()) VISIBLE else GONE
        viewOfLayout.findViewById<ImageView>(R.id.imgInstagram).visibility =
            if ( !me.social_instagram.isNullOrEmpty()) VISIBLE else GONE
        viewOfLayout.findViewById<ImageView>(R.id.imgTwitter).visibility =
            if ( !me.social_twitter.isNullOrEmpty()) VISIBLE else GONE
        viewOfLayout.findViewById<ImageView>(R.id.imgYoutube).visibility =
            if ( !me.social_youtube.isNullOrEmpty()) VISIBLE else GONE
        viewOfLayout.findViewById<ImageView>(R.id.imgTiktok).visibility =
            if ( !me.social_tiktok.isNullOrEmpty()) VISIBLE else GONE
        viewOfLayout.findViewById<ImageView>(R.id.imgSnapchat).visibility =
            if ( !me.social_snapchat.isNullOrEmpty()) VISIBLE else GONE
        viewOfLayout.findViewById<ImageView>(R.id.imgLinkedin).visibility =
            if ( !me.social_linkedin.isNullOrEmpty()) VISIBLE else GONE
        viewOfLayout.findViewById<ImageView>(R.id.imgPinterest).visibility =
            if ( !me.social_pinterest.isNullOrEmpty()) VISIBLE else GONE
        viewOfLayout.findViewById<ImageView>(R.id.imgWebsite).visibility =
            if ( !me.social_website.isNullOrEmpty()) VISIBLE else GONE

        viewOfLayout.findViewById<ImageView>(R.id.imgFacebook).setOnClickListener {openBrowser(activity, me.social_facebook.toString())}
        viewOfLayout.findViewById<ImageView>(R.id.imgInstagram).setOnClickListener {openBrowser(activity, me.social_instagram.toString())}
        viewOfLayout.findViewById<ImageView>(R.id.imgLinkedin).setOnClickListener {openBrowser(activity, me.social_linkedin.toString())}
        viewOfLayout.findViewById<ImageView>(R.id.imgPinterest).setOnClickListener {openBrowser(activity, me.social_pinterest.toString())}
        viewOfLayout.findViewById<ImageView>(R.id.imgSnapchat).setOnClickListener {openBrowser(activity, me.social_snapchat.toString())}
        viewOfLayout.findViewById<ImageView>(R.id.imgTiktok).setOnClickListener {openBrowser(activity, me.social_tiktok.toString())}
        viewOfLayout.findViewById<ImageView>(R.id.imgTwitter).setOnClickListener {openBrowser(activity, me.social_twitter.toString())}
        viewOfLayout.findViewById<ImageView>(R.id.imgWebsite).setOnClickListener {openBrowser(activity, me.social_website.toString())}
        viewOfLayout.findViewById<ImageView>(R.id.imgYoutube).setOnClickListener {openBrowser(activity, me.social_youtube.toString())}


        // The business adapter gets the new user's lists before the local grid is rebuilt.
        mAdapter.updateLists(me)
        viewOfLayout.findViewById<RelativeLayout>(R.id.rl_list).visibility = if (!mode.isBusiness()) VISIBLE else GONE
        // Only the first few lists are shown. If any list is pinned, only the pinned lists are
        // shown, in server order. For example, 5 lists with 2 pinned show those 2. With
        // nothing pinned, the first 2 are shown. In every case `seeList` appears when there is
        // more than one list, and its label carries the full count.
        me.collections?.let { it ->
            collections = it

            if(it.isNotEmpty() ){
                var hasPinned = false
                it.forEach {
                    if(it.pinned){
                        hasPinned = true
                    }
                }
                val pinnedList = it.filter { it.pinned == true }
                if(hasPinned){
                    collections = pinnedList
                    viewOfLayout.findViewById<Button>(R.id.seeList).visibility = if (it.size > 1) VISIBLE else GONE
                }
                else {
                    collections = it.take(2)
                    viewOfLayout.findViewById<Button>(R.id.seeList).visibility = if (it.size > 1) VISIBLE else GONE
                }

                // The label uses the full list count, not the number shown. For example, 5 lists
                // with 2 pinned show 2 tiles and the label carries 5.
                viewOfLayout.findViewById<Button>(R.id.seeList).text = getContext()?.getString(R.string.see_all_lists,
                    it.size.toString()
                )

                viewOfLayout.findViewById<RecyclerView>(R.id.rv_list).visibility = VISIBLE
                viewOfLayout.findViewById<ImageView>(R.id.img_divider_list).visibility = VISIBLE

                // Built again on each load. A tile tap opens the list, and the pin toggle sends 1
                // or 0 to callPinChangeApi, which then reloads the user.
                mcollectionsListAdapter =
                    CollectionsListAdapter(true, { list: LemiList ->
                        navigateSafely(
                            findNavController(),
                            ProfileFragmentDirections.profileToList(list._id, null, false, null, null)
                        )
                    }) { listId: String, pinned: Boolean ->
                        callPinChangeApi(listId, if (pinned) 1 else 0)
                    }
                mcollectionsListAdapter.swapList(collections)
                viewOfLayout.findViewById<RecyclerView>(R.id.rv_list).adapter = mcollectionsListAdapter
                viewOfLayout.findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
                viewOfLayout.findViewById<TextView>(R.id.listName).visibility = View.VISIBLE
                viewOfLayout.findViewById<ImageView>(R.id.img_divider_list).visibility = View.VISIBLE
                viewOfLayout.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                viewOfLayout.findViewById<Button>(R.id.seeList).visibility = if (it.size > 1) VISIBLE else GONE

            }else{
                viewOfLayout.findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
                // With zero lists the divider and title stay visible, the grid is hidden and the
                // empty-state prompt takes its place.
                viewOfLayout.findViewById<ImageView>(R.id.img_divider_list).visibility = View.VISIBLE
                viewOfLayout.findViewById<TextView>(R.id.listName).visibility = View.VISIBLE
                viewOfLayout.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                viewOfLayout.findViewById<Button>(R.id.seeList).visibility = GONE

            }
        }




        //-Save the user object to the Auth layer
        context?.let {
            // Saves the fresh user back into Auth. The next requests use the same token and the
            // user id as text: offers only for business modes, posts about the user for every
            // mode.
            Auth.updateUserBasedOnUniversal(it, me)

            //-Load the Offers for the Business
            if (mode.isBusiness()) {
                getOffer(token, me._id.toString())
            }
            getOtherPosts(token, me._id.toString())
        }

        // Business profiles never show the personal timeline. Personal profiles load it only on
        // devices that RAMManager does not mark as low-memory, and otherwise the section keeps its
        // state.
        if (mode.isBusiness()) {
            viewOfLayout.findViewById<RecyclerView>(R.id.rv_postTimeline).visibility = View.GONE
            viewOfLayout.findViewById<ImageView>(R.id.img_divider).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rl_dropdown).visibility = View.GONE
        } else {
            //--SECTION: Feed Cards
            if (!RAMManager.isLowMemoryDevice(requireContext())) {
                getPostsData(me)
            }
        }

        // Refreshes the cached lists that the FAB, the create-list button and the tutorial check
        // read.
        Auth.setLists(me.collections ?: emptyList())

        // Push this over to the live data object so it can be picked up by other fragments
        (activity as MainActivity).userViewModel.select(me)

        //-Check for List Tutorial
        if (!mode.isBusiness()) {
            // Runs after setLists so the tutorial check sees the fresh list count.
            checkForListTutorialPopUp()
        }

        // Bookmarks go into the activity's bookmarksModel as a mutable copy. A failure is only
        // printed.
        calls.add(
            ApiManager.fetchBookmarks(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        (activity as MainActivity).bookmarksModel.set(it.collections.toMutableList())
                    },
                    { throwable ->
                        println(throwable.message.toString())
                    }
                )
        )

        // Reads this.me, which is the user just stored. The home city is selected in the
        // activity's map model, and every additional city is added on each load.
        this.me?.home_city?.let {
            (activity as MainActivity).modelMap.select(it)
        }
        this.me?.additional_cities?.let {
            for (city in it) {
                (activity as MainActivity).modelMap.addCity(city)
            }
        }

    }

    /**
     * The error goes to ExceptionUtil, and showError ends the loading state.
     */
    private fun userDataFailed(throwable: Throwable) {
        ExceptionUtil.handleError(throwable)
        showError(throwable.message)
    }

    /**
     * Fills the business adapter's offer section. A failure is only printed and the section stays
     * as it was.
     */
    private fun getOffer(token: kotlin.String, user_id: kotlin.String) {
        calls.add(
            ApiManager.getOffer(token, user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        mAdapter.updateOfferLists(it)
                    },
                    { throwable ->
                        println(throwable.message.toString())
                    }
                )
        )

    }

    /**
     * Fills the business adapter's card section with posts about this user. A failure is only
     * printed.
     */
    private fun getOtherPosts(token: String, user_id: String) {
        calls.add(
            ApiManager.getPostsAboutBusinessUser(token, user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        mAdapter.updateOwnCardLists(it)
                    },
                    { throwable ->
                        println(throwable.message.toString())
                    }
                )
        )
    }

    //--SECTION: Adapter
    private fun setAdapter(user: User) {
        //-Initialize the adapter with everything that will be popped up
        mAdapter = ProfileAdapter(
            context,
            user,
            { list: LemiList ->
                //On Tap a list cover set the position to -1
                sortedPosition = -1
                distanceLayout = false
                navigateSafely(
                    findNavController(),
                    ProfileFragmentDirections.profileToList(list._id, null, false, null, null)
                )
            }, { listId: String, pinned: Boolean ->
                //--Update the pinned status
                callPinChangeApi(listId, (if (pinned) 1 else 0))
            }, {}, null, true,
            //-Tap the edit button
            {
                FindsAnalytics.logEvent("edit_profile")
                navigateSafely(
                    findNavController(),
                    ProfileFragmentDirections.profileToSettings(SettingsType.BUSINESS_EDIT)
                )
            },
            { emailAddress -> sendEmail(context, emailAddress) },
            { phoneNumber -> openDialer(context, phoneNumber) },
            { website -> gotoWebsite(website) },

            {   facebook ->
                val url = facebook
                openBrowser(this.activity, url)
            },
            {   instagram ->
                val url = instagram
                openBrowser(this.activity, url)
            },
            {  couponId -> navigateSafely(findNavController(), ProfileFragmentDirections.profileToCoupon(
                couponId, null
            ))
            },
            { post -> onLikeCard(post) },
            { post -> commentOnCard(post) },
            { post -> shareList(post) },
            { post : Post ->
                val user = Auth.isMe(requireContext(), post.user?._id.toString())
                when(user){
                    Identity.IS_ME_PERSONAL -> navigateSafely(findNavController(), ProfileFragmentDirections.profileToProfile(true))
                    Identity.IS_ME -> navigateSafely(findNavController(), ProfileFragmentDirections.profileToProfile(false))
                    Identity.NOT_ME -> navigateSafely(findNavController(), ProfileFragmentDirections.profileToUser(post.user?.username.toString()))
                    else -> {}
                }
            },
            { post: Post ->
                onTapList(post)
            },
            { post : Post ->
                    getCollectionPost(post)
            },
            { user ->
                val               action = ProfileFragmentDirections.profileToReadMoreStory(user)
                findNavController().navigate(action)
            },
            { getHandover("customers") },
            { getHandover("purchase") },
            { user, showCoupon ->

                navigateSafely(findNavController(), ProfileFragmentDirections.profileToAllProductsFragment(showCoupon, user))
            },
            { product_id, preload_product ->
                navigateSafely(findNavController(), ProfileFragmentDirections.profileToProductDetails(product_id))

            },
            { card ->

                val action =
                    ProfileFragmentDirections.profileToMapView(card)
                findNavController().navigate(action)

            }
        )

        //-Initialize the layout manager; full-width rows for view types 0, 3, 4, 5, 6 and 8
        val mLayoutManager = GridLayoutManager(context, 2)
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (mAdapter.getItemViewType(position)) {
                    0, 3, 4, 5, 6, 8 -> 2
                    else -> 1
                }
            }
        }

        //-Attach the adapter
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_business).layoutManager = mLayoutManager

        //-Generic layout managers
        val mLinearLayoutManager = LinearLayoutManager(context)
        val mLayoutManager2 = GridLayoutManager(context, 2)

        //-Attach generic layout managers
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_postTimeline).layoutManager = mLinearLayoutManager
        // The list grid also uses two columns, so the two unpinned lists shown fill one row.
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_list).layoutManager = mLayoutManager2

        //-Set the initial value
        hasLayoutManager = true

        //-Setup the lists
        Auth.setLists(user.collections ?: emptyList())

        //-Attach existing if exists
        user.collections?.let { collectionsList ->
            if (collectionsList.size > 6 ) {
                mAdapter.updateLists(user)
            } else {
                mAdapter.updateLists(user)
            }
        }

        // The adapter is attached last, after its layout manager and initial lists are set.
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_business).adapter = mAdapter
    }

    /**
     * Fetches the post's collection fresh and hands it to onTapListLoaded. Without a token it
     * returns silently, and an error only ends the loading state.
     */
    fun onTapList(post: Post){

        val token = Auth.getToken(context) ?: return

        calls.add(
            ApiManager.getCollection(
                token,
                post.relatedCollection._id
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { list -> onTapListLoaded(post, list) },
                    { throwable ->
                        showError(throwable.message)
                    }
                )
        )
    }

    /**
     * Overwrites the post's collection and card with the fetched data. It navigates only when a
     * card with the same id is in the list; if the card is gone or cards is null, the tap does
     * nothing.
     */
    private fun onTapListLoaded(post: Post, list: LemiList) {
        post.relatedCollection = list


        val card = list.cards?.firstOrNull(){
            it._id == post.relatedCard._id
        }
        card?.let {
            post.relatedCard = card

            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToList(list._id, null, false, null, null)
            )
        }

    }
    /**
     * Returns without navigating when the card has no name, because the comments screen needs one.
     */
    private fun commentOnCard(post: Post) {
        val name = post.relatedCard.name ?: return
        val action =
            ProfileFragmentDirections.profileToComments(
                name,
                post.relatedCollection._id,
                post.relatedCard._id)
        action?.let {
            navigateSafely(
                findNavController(),
                action
            )
        }

    }

    /**
     * Chooses the text by ownership: one's own list gets a first-person message, and another
     * user's list names that user. The share sheet's third callback is empty.
     */
    private fun shareList(post: Post) {
        Log.e("username--",post.user?.username+"")
        Log.e("name--",post.user?.name+"")
        val url = Shareable.relatedlist(post, true)
        val isMe = post.mine(requireContext())

        FindsAnalytics.logEvent(if (isMe) "share_list_mine" else "share_list_others")

        val shareText = if (isMe){
            getString(
                R.string.see_all_the_places_i_posted,
                post.relatedCollection.title,
                url
            )

        }else{
            getString(
                R.string.see_someone_recommendations,
                post.user?.usernameat(),
                post.relatedCollection.title,
                url
            )
        }
        Log.e("message",shareText+"")
        val sheet = ShareActionSheetFragment.newInstance(false,{
            context?.let { copyToClipboard(it, shareText) }
            context?.let { Toast.makeText(it, getString(R.string.link_copied), Toast.LENGTH_LONG).show() }
        },{
            //Otherwise launch the app chooser
            activity?.let { activity ->
                ShareCompat.IntentBuilder(activity)
                    .setType("text/plain")
                    .setChooserTitle(getString(R.string.share_list))
                    .setText(shareText)
                    .startChooser()
            }
        },{})
        activity?.supportFragmentManager?.let { supportFragmentManager ->
            sheet.show(supportFragmentManager, sheet.tag)
        }

    }

    /**
     * Sends the post's current liked flag as 1 or 0 without changing it locally. The server result
     * is only logged.
     */
    fun onLikeCard(post: Post) {
        val token = Auth.getToken(context) ?: return

        FindsAnalytics.logEvent("like_post")
        calls.add(ApiManager.likePost(token, post.relatedCollection._id, post.relatedCard._id,if (post.liked) 1 else 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Log.e("Like",""+post.liked)
                },
                { throwable ->
                    ExceptionUtil.handleError(throwable)
                    println(throwable.message)
                }
            ))
    }

    private fun gotoWebsite(website: String?) {
        try {

            if (website?.startsWith("https") == true) {
                findNavController().navigate(ProfileFragmentDirections.profileToWebNative(website))
            } else {
                val uri = Uri.parse(website)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        } catch (nfe: ActivityNotFoundException) {
            Toast.makeText(
                context,
                getString(R.string.unable_to_load_the_website),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    //-List Tutorial Popup
    private fun checkForListTutorialPopUp() {
        val eventCount = FindsAnalytics.getEventCount("view_profile_tab")
        if (context == null) {
            return
        } else if (Auth.getLists().isEmpty() && (eventCount % 3 == 0)) {
            val sheet = ListTutorialOverlayFragment.newInstance(
                {},
                {
                    it.dismiss()
                    navigateSafely(
                        findNavController(),
                        ProfileFragmentDirections.profileToTutorialListsName(true)
                    )
                }
            )
            // Waits one second before showing. The timer cancels itself inside run, and the sheet
            // is posted to the UI thread because TimerTask runs on the timer's own thread. If the
            // fragment has left its activity by then, requireActivity throws.
            val timer = Timer("Delay", false)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    activity?.runOnUiThread {
                        sheet.show(this@ProfileFragment.requireActivity().supportFragmentManager, sheet.tag)
                    }
                }
            }, 1000)
        }
    }

    //--Update the pin status of a list
    internal fun callPinChangeApi(listId: String, pinned: Int) {
        val token = Auth.getToken(context) ?: return
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        calls.add(
            ApiManager.updateListPinStatus(token, listId, pinned)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    getUserData()
                }, { throwable ->
                    ExceptionUtil.handleError(throwable)
                    showError(throwable.message)
                })
        )
    }

    /**
     * Loads the post's collection so the post screen gets current card data. The spinner is hidden
     * in getCollectionPostLoaded or by showError.
     */
    private fun getCollectionPost(post : Post) {
        val token = Auth.getToken(context) ?: return
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE

        calls.add(ApiManager.getCollection(token, post.relatedCollection._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list -> getCollectionPostLoaded(post, list) },
                { throwable ->
                    ExceptionUtil.handleError(throwable)
                    showError(throwable.message)
                }
            ))
    }
    /**
     * The spinner is hidden before the lookup. The post screen opens only when the card is still
     * in the fetched list.
     */
    private fun getCollectionPostLoaded(post: Post, list: LemiList) {
        post.relatedCollection = list


        val card = list.cards?.firstOrNull(){
            it._id == post.relatedCard._id
        }
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
        card?.let {
            post.relatedCard = card

            findNavController().navigate(ProfileFragmentDirections.profileToPost(post, null,post.relatedCollection, false))
        }

    }
    /**
     * Asks the server for a URL for the given target and opens it in the in-app web screen.
     */
    private fun getHandover(target: String) {
        val token = Auth.getToken(context) ?: return
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        calls.add(ApiManager.getHandover(
            token, target)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    navigateSafely(
                        findNavController(),
                        ProfileFragmentDirections.profileToWebNative(result.url)
                    )
                },
                { throwable ->
                    ExceptionUtil.handleError(throwable)
                    showError(throwable.message)
                }))
    }


    //--SECTION: Toolbar
    private fun showError(message: String?) {
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
    }


    /**
     * Share and scan are always hidden, because the toolbar has its own buttons for them. Edit
     * profile shows only for personal modes, the style guide only for admins, and feature flags
     * only when FLAG_TEST_EXTRA is on.
     */
    private fun showPopup(v: View) {
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.PopUpMenu)
        val popup = PopupMenu(contextThemeWrapper, v)
        popup.setOnMenuItemClickListener(this)
        popup.inflate(R.menu.profile)
        val menu = popup.menu

        menu.findItem(R.id.action_share).isVisible = false
        menu.findItem(R.id.action_scan).isVisible = false
        //-populate the menu items
        menu.findItem(R.id.action_editprofile)?.isVisible = !mode.isBusiness()

        //-Populate the Admin menu
        if (context != null) {
            me?.let { me ->
                menu.findItem(R.id.action_styleguide)?.isVisible = (me.isAdmin())
            }
            menu.findItem(R.id.action_feature_flags)?.isVisible =
                (FeatureFlagManager.isFlagEnabled(context, "FLAG_TEST_EXTRA"))
        }

        popup.show()
    }

    /**
     * Each handled item returns true after navigating. Any other id, including the feature-flags
     * item, is passed to super.onOptionsItemSelected.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                gotoSettings()
                true
            }
            R.id.action_followed_listsprofile -> {
                gotoFollowedLists()
                true
            }
            R.id.action_share -> {
                gotoShare()
                true
            }
            R.id.action_editprofile -> {
                gotoEditProfile()
                true
            }
            R.id.action_feedback -> {
                gotoFeedback()
                true
            }
            R.id.action_help -> {
                gotoHelp()
                true
            }
            R.id.action_styleguide -> {
                gotoStyleGuide()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun gotoFollowedLists(){
        navigateSafely(findNavController(), ProfileFragmentDirections.profileToBookmarks(true))
    }

    /**
     * Shows a dialog with a text field; submitting passes its text to handleSubmitFeedback, and
     * cancel just closes it. Nothing happens without a context.
     */
    private fun gotoFeedback() {
        context?.let {

            val dialogContents = LayoutInflater.from(it).inflate(R.layout.feedback_dialog, null)
            val builder = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.give_feedback_title))
                .setMessage(getString(R.string.give_feedback_body))
            builder.setPositiveButton(
                getString(R.string.give_feedback_submit),
                { _, _ ->
                    //-Submit the feedback text
                    val feedback = dialogContents.findViewById<EditText>(R.id.body).text.toString()
                    this.handleSubmitFeedback(feedback)
                })
            builder.setNegativeButton(R.string.cancel) { _, _ -> }
            builder.setView(dialogContents)
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Business modes open business settings and personal modes open the normal settings.
     */
    private fun gotoSettings() {
        FindsAnalytics.logEvent("profile_settings")
        if(mode.isBusiness()){
            navigateSafely(findNavController(), ProfileFragmentDirections.profileToSettings(SettingsType.BUSINESS_SETTINGS))
        }else{
            navigateSafely(findNavController(), ProfileFragmentDirections.profileToSettings(SettingsType.SETTINGS))
        }
    }

    private fun gotoEditProfile() {
        FindsAnalytics.logEvent("edit_profile")
        navigateSafely(findNavController(), ProfileFragmentDirections.profileToSettings(SettingsType.EDIT_PROFILE))
    }

    private fun gotoStyleGuide() {
        navigateSafely(findNavController(), ProfileFragmentDirections.profileToStyleGuide())
    }

    /**
     * Opens the QR screen in see-my-code mode. It is used by both the business bar and the share
     * sheet.
     */
    private fun gotoScan() {
        FindsAnalytics.logEvent("profile_qr")
        navigateSafely(
            findNavController(),
            ProfileFragmentDirections.profileToQrCode(isSeeMyQRMode = true)
        )
    }

    //--Goto help
    private fun gotoHelp() {
        FindsAnalytics.logEvent("profile_help")
        navigateSafely(findNavController(), ProfileFragmentDirections.profileToSettings(SettingsType.HELP))
    }
    //--Submit the feedback
    private fun handleSubmitFeedback(feedback: String) {
        val token = Auth.getToken(context) ?: return

        FindsAnalytics.logEvent("leave_feedback")
        calls.add(ApiManager.sendFeedback(token, feedback)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    //-Let the user know
                    if (result.success) {
                        Toast.makeText(
                            context,
                            getString(R.string.feedback_submitted_message),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            context,
                            getString(R.string.feedback_error_message),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                },
                { throwable ->
                    ExceptionUtil.handleError(throwable)
                }))
    }

    /**
     * Empties `calls`, the container that every Rx subscription in this class is added to, when
     * the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        //--Clear rx calls
        calls.clear()
    }


    // <editor-fold desc="------------------------------------------------------SECTION: PostTimelineDelegate">
    override fun onTapList(list: LemiList, post: Post) {
        wasTapped = true
        selectPost = true
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getCollection(token, post.relatedCollection._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { collection -> onTapListLoaded(post, collection) },
                { throwable ->
                    showError(throwable.message)
                }
            ))
    }

    /**
     * Either opens the list scrolled to this card, or first loads the collection and opens the
     * single post.
     */
    override fun onTapPost(post: Post, scrollInList: Boolean) {
        wasTapped = true
        selectPost = true

        if (scrollInList) {
            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToList(
                    post.relatedCollection._id,
                    post.relatedCard._id,
                    false,
                    null,
                    null
                )
            )
        } else {
            FindsAnalytics.logEvent("view_post_feed_tab")
            getCollectionPost(post)
        }
    }

    /**
     * Sorts by username rather than id. Your own name reopens this screen in the matching mode and
     * anyone else opens their profile.
     */
    override fun onTapUser(id: String?, username: String) {
        wasTapped = true
        selectPost = true

        when (Auth.isMe(requireContext(), username)) {
            Identity.IS_ME -> {
                navigateSafely(findNavController(), ProfileFragmentDirections.profileToProfile(false))
            }
            Identity.IS_ME_PERSONAL -> {
                navigateSafely(findNavController(), ProfileFragmentDirections.profileToProfile(true))
            }
            Identity.NOT_ME -> {
                navigateSafely(findNavController(), ProfileFragmentDirections.profileToUser(username))
            }
            else -> {}
        }
    }

    /**
     * Optimistic like: the count changes at once and never drops below zero. For example, unliking
     * with num_likes 0 gives max(0, -1) = 0 and liking 4 gives 5. The server's count replaces it
     * on success. Without a token the local change stays and no request is sent.
     */
    override fun onLikeCard(post: Post, card: Card, liked: Boolean, position: Int, isPostFragment: Boolean) {
        //-Instant like
        val numLikes = Math.max(0, post.num_likes + (if (liked) 1 else -1))
        post.liked = liked
        post.num_likes = numLikes

        //-Get the token
        val token = Auth.getToken(context) ?: return

        //-Fire the API call
        FindsAnalytics.logEvent("like_post")
        calls.add(ApiManager.likePost(token, post.relatedCollection._id, card._id,if (liked) 1 else 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    post.num_likes = it.num_likes //-Set the value from the server
                },
                { throwable ->
                    ExceptionUtil.handleError(throwable)
                    println(throwable.message)
                }
            ))
    }

    //--Function: Show the list picker as a bottom sheet

    override fun onSaveCard(lemiList: LemiList, post: Post, card: Card) {
        // Opens the save sheet for this card in the timeline post's list, attributed to the post's
        // author, with autoTap off.
        showSaveActionSheetForCard(lemiList, card, false, post.user)
    }

    /**
     * Opens the add-to-list sheet. Saving to a list toasts its title, and the save callbacks
     * reload the timeline unless the device is low-memory. Creating a new list opens list settings
     * with this card's id.
     */
    private fun showSaveActionSheetForCard(list: LemiList?, card: Card, autoTap: Boolean, user: User?) {
        val postBody = Shareable.post(list, user, card,  false)

        //-Launch the ActionSheet
        val addOverlayFragment =
            AddOverlayFragment.newInstance(list,
                card,
                2,
                autoTap,null,{

                Toast.makeText(context, getString(R.string.saved_in, it.title), Toast.LENGTH_LONG).show()
                //needed for updating the profile
                if (!RAMManager.isLowMemoryDevice(requireContext())) {
                    getPostsData(me)
                }
            },{
                if (!RAMManager.isLowMemoryDevice(requireContext())) {
                    getPostsData(me)
                }

            },{

                wasTapped = true
                navigateSafely(
                    findNavController(),
                    ProfileFragmentDirections.profileToListSettings(
                        ListSettingsMode.CREATE_AND_ADD_CARD,
                        cardID = card._id
                    )
                )
            },{

                Toast.makeText(context, getString(R.string.saved_in, it.title), Toast.LENGTH_LONG).show()
                //needed for updating the profile
                if (!RAMManager.isLowMemoryDevice(requireContext())) {
                    getPostsData(me)
                }

            },{ _, _, _, _ -> },postBody,false)
        addOverlayFragment.show(requireActivity().supportFragmentManager, addOverlayFragment.tag)
    }

    /**
     * Unlike commentOnCard, a missing card name is sent as empty text instead of cancelling.
     */
    override fun onCommentCard(post: Post) {
        wasTapped = true
        selectPost = true
        navigateSafely(
            findNavController(),
            ProfileFragmentDirections.profileToComments(
                post.relatedCard.name?: "",
                post.relatedCollection._id,
                post.relatedCard._id
            )
        )
    }

    /**
     * Needs the post's author to build the link; with no author nothing is shared. Ownership is
     * judged by the collection, not by the post.
     */
    override fun onShareCard(post: Post) {
        //-Prevent background reload
        selectPost = true

        post.user?.let { user ->
            val url = Shareable.post(post.relatedCollection, user, post.relatedCard, true)
            val isMe = post.relatedCollection.mine(requireContext())
            FindsAnalytics.logEvent(if (isMe) "share_post_mine" else "share_post_others")
            val shareText = if (isMe){
                getString(R.string.view_my_post_about,post.relatedCard.name, url)
            }else {
                 getString(R.string.someone_has_posted_about, user.usernameat(), post.relatedCard.name, url)
            }
            val sheet = ShareActionSheetFragment.newInstance(false, {
                context?.let { copyToClipboard(it, shareText) }
                context?.let {
                    Toast.makeText(
                        it,
                        getString(R.string.link_copied),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }, {
                //Otherwise launch the app chooser
                activity?.let { activity ->
                    ShareCompat.IntentBuilder(activity)
                        .setType("text/plain")
                        .setChooserTitle(getString(R.string.share_post))
                        .setText(shareText)
                        .startChooser()
                }
            }, {})
            activity?.supportFragmentManager?.let { supportFragmentManager ->
                sheet.show(supportFragmentManager, sheet.tag)
            }
        }
    }

    /**
     * Spam and inappropriate reports both send a reason naming the card, reported against the
     * collection. The fourth option hides the post instead.
     */
    override fun onTapReport(post: Post?) {
        post ?: return
        val sheet = ReportActionSheetFragment.newInstance({
            report("spam for card " + post.relatedCard.name, post.relatedCollection)
        }, {
            report("inappropriate for card " + post.relatedCard.name, post.relatedCollection)
        }
            , null, {
                hide(post._id)
            })
        sheet.show(requireActivity().supportFragmentManager, sheet.tag)
    }

    /**
     * Reports the collection with a free-text reason and toasts the outcome, using the server's
     * error message when there is one.
     */
    private fun report(reason: String, collection: LemiList) {
        val token = Auth.getToken(requireContext()) ?: return

        calls.add(
            ApiManager.report(token, collection._id, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Toast.makeText(requireContext(), getString(R.string.report_submitted), Toast.LENGTH_SHORT).show()
                }, {
                    Toast.makeText(requireContext(), it.message ?: getString(R.string.report_submission_failed), Toast.LENGTH_SHORT).show()
                })
        )
    }

    /**
     * Hides the post from the feed and, on success, reloads the timeline unless the device is
     * low-memory.
     */
    private fun hide(postId: String) {
        val token = Auth.getToken(requireContext()) ?: return

        calls.add(
            ApiManager.hide(token, postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Toast.makeText(requireContext(), getString(R.string.the_post_has_been_hidden_from_the_feed), Toast.LENGTH_SHORT).show()
                    if (!RAMManager.isLowMemoryDevice(requireContext())) {
                        getPostsData(me)
                    }
                }, {
                    Toast.makeText(requireContext(), it.message ?: getString(R.string.report_submission_failed), Toast.LENGTH_SHORT).show()
                })
        )
    }

    /**
     * The sheet's first action loads the collection for editing. The second asks for confirmation
     * in a dialog and deletes only on the delete button.
     */
    override fun onTapEditPost(post: Post) {
        val sheet = PostActionSheetFragment.newInstance({
            getCollection(
                post.relatedCollection._id,
                post
            )
        }, {
            val alertDialog = TwoButtonAlert.newInstance(
                getString(R.string.delete_post_confirmation_title),
                getString(R.string.delete_post_confirmation_message),
                getString(R.string.delete),
                {
                    deleteCard(post)
                },
                getString(R.string.cancel), {})

            alertDialog.show(childFragmentManager, FRAGMENT_DIALOG)
        })
        sheet.show(requireActivity().supportFragmentManager, sheet.tag)
    }

    private fun getCollection(collectionId: String, post: Post) {
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getCollection(token, collectionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { collection -> getCollectionLoaded(post, collection) },
                { throwable ->
                    showError(throwable.message)
                }
            ))
    }
    /**
     * Opens post editing for the card with its genre. The card's genresById entry is lowercased
     * and compared with the wishlist and memory values. A missing entry becomes the text "null",
     * which matches neither and falls back to recommendation.
     */
    private fun getCollectionLoaded(post: Post, list: LemiList) {
        post.relatedCollection = list

        val card = list.cards?.firstOrNull(){
            it._id == post.relatedCard._id
        }
        card?.let {
            post.relatedCard = card
            selectPost = true
            val reviewType = when {
                list.genresById?.get(card._id).toString().lowercase() == Genre.WISHLIST.value  -> Genre.WISHLIST.value
                list.genresById?.get(card._id).toString().lowercase() == Genre.MEMORY.value  -> Genre.MEMORY.value
                else -> Genre.RECOMMENDATION.value
            }
            navigateSafely(
                findNavController(),
                ProfileFragmentDirections.profileToCreatePostDetails(
                    postGenre = reviewType,
                    card = card,
                    list = list,
                    isEditPost = true
                )
            )
        }

    }

    /**
     * Deletes the card behind the post and reloads the timeline unless the device is low-memory. A
     * failure goes to ExceptionUtil only.
     */
    internal fun deleteCard(post: Post) {
        val token = Auth.getToken(context) ?: return

        val collection = post.relatedCollection
        val card = post.relatedCard
        calls.add(ApiManager.deleteCard(token, collection._id, card._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!RAMManager.isLowMemoryDevice(requireContext())) {
                    getPostsData(me)
                }
            }, { throwable ->
                ExceptionUtil.handleError(throwable)
            }))
    }

    override fun onTapSeeAllSuggested() {
        navigateSafely(findNavController(), ProfileFragmentDirections.profileToSearch("people"))
    }

    /**
     * The first phone number wins over the first email. An invite with neither does nothing.
     */
    override fun onTapInviteUser(invite: Invite) {
        if (invite.phones.isNotEmpty()) {
            smsIntent(requireActivity(), invite.phones[0], "Invite to Lemi")
        } else if (invite.emails.isNotEmpty()) {
            emailIntent(requireActivity(), invite.emails[0], "Invite to Lemi")
        }
    }

    /**
     * Removes the suggestion on the server; the timeline is not reloaded, and a failure goes to
     * ExceptionUtil.
     */
    override fun onSuggestedCancel(suggested: Suggested?) {
        suggested ?: return
        val token = Auth.getToken(context) ?: return

        calls.add(ApiManager.removeSuggested(token, suggested._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, { throwable ->
                ExceptionUtil.handleError(throwable)
            }))
    }

    /**
     * A null photo list opens the viewer with nothing to show. startPosition is passed through
     * unchecked.
     */
    override fun onTapPhotos(startPosition: Int, photos: List<Picture>?) {
        StfalconImageViewer.Builder(
            requireContext(),
            photos.orEmpty(),
            ::loadPosterImage
        )
            .withStartPosition(startPosition)
            .show()
    }

    /**
     * Each photo is requested at 1080 by 810 with a placeholder while it loads.
     */
    private fun loadPosterImage(img: ImageView, picture: Picture?) {
        Temple.loadPicture(img.context,
            img,
            picture,
            1080,
            810,
            placeholder = ContextCompat.getDrawable(img.context, R.drawable.placeholder))
    }

    override fun onTapViewProfile(userId: String?, username: String) {
        when (Auth.isMe(requireContext(), username)) {
            Identity.IS_ME -> {
                navigateSafely(
                    findNavController(),
                    ProfileFragmentDirections.profileToProfile(false)
                )
            }
            Identity.IS_ME_PERSONAL -> {
                navigateSafely(
                    findNavController(),
                    ProfileFragmentDirections.profileToProfile(true)                )
            }
            Identity.NOT_ME -> {
                navigateSafely(
                    findNavController(),
                    ProfileFragmentDirections.profileToUser(username)
                )
            }
            else -> {}
        }
    }

    override fun onTapCoupon(couponId: String) {
        navigateSafely(
            findNavController(),
            ProfileFragmentDirections.profileToCoupon(
                couponId, null
            )
        )

    }

    override fun onTapProduct(productId: String) {
        navigateSafely(findNavController(), ProfileFragmentDirections.profileToProductDetails(productId))

    }

    /**
     * The host must be MainActivity; the flag is left for the activity to read.
     */
    override fun onTapFollowButton() {
        (activity as MainActivity).didTapFollowUser = true
    }

    /**
     * Does nothing when no email address is given; the phone handler below works the same way.
     */
    override fun onTapEmail(emailAddress: String?) {
        sendEmail(context,emailAddress ?: return)
    }

    override fun onTapMobile(phoneNumber: String?) {
        openDialer(context,phoneNumber ?: return)
    }

    /**
     * When checked, fetches a translation, stores it on the post and passes it to the callback; a
     * failure only ends the loading state. When unchecked, clears the stored translation and
     * passes back the original writeup, or empty text if there is none.
     */
    override fun onTapTranslate(
        text: String,
        target: String,
        isChecked: Boolean,
        post: Post,
        callback: (String) -> Unit
    ) {
        if (isChecked) {
            calls.add(
                ApiManager.translate(text, target)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            post.translatedWriteup = it.result
                            callback(it.result)
                        },
                        { throwable ->
                            showError("Translation failed")
                        }
                    )
            )

        } else {
            post.translatedWriteup = null
            callback(post.writeup.orEmpty())
        }
    }

    override fun onTapTranslationImprovement(originalText: String, translatedText: String) {
        wasTapped = true
        navigateSafely(findNavController(), ProfileFragmentDirections.profileToTranslationImprovement(originalText, translatedText))

    }

    /**
     * These delegate events have no action on this screen.
     */
    override fun onCheckRates(card: Card) {
    }

    override fun onFileReceived(file: File) {
    }

    override fun onTapDeepLink(deepLink: String) {
    }

    override fun onTapLink(webLink: String) {
    }
    // </editor-fold>
}
