/*
 * Shows another user's profile, looked up by the username in the navigation arguments.
 * onCreateView builds the layout once, keeps it in viewOfLayout and wires click listeners that
 * read mUser lazily. Each onResume calls getCurrentUser, which fetches the user on an IO thread
 * and hands the result to renderUser on the main thread. renderUser stores mUser, switches between
 * the business and personal layouts, rebuilds the profile and list adapters and starts the offer,
 * other-posts and (for personal accounts) timeline requests. Block, unblock, save, hide and delete
 * actions all end by calling getCurrentUser again, and every request is held in calls until
 * onDestroy.
 */
package travel.lemi.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.stfalcon.imageviewer.StfalconImageViewer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kotlin.math.max

import kotlinx.android.synthetic.main.fragment_user.view.*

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
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.FormattedAmount
import travel.lemi.util.RAMManager
import travel.lemi.util.RELOAD_PEOPLE
import travel.lemi.util.RELOAD_PEOPLE_SAYING
import travel.lemi.util.RELOAD_PRODUCTS
import travel.lemi.util.Shareable
import travel.lemi.util.Temple
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.ViewAnimationUtils
import travel.lemi.util.copyToClipboard
import travel.lemi.util.distanceLayout
import travel.lemi.util.emailIntent
import travel.lemi.util.navigateSafely
import travel.lemi.util.openBrowser
import travel.lemi.util.openDialer
import travel.lemi.util.selectPost
import travel.lemi.util.sendEmail
import travel.lemi.util.slideBottom
import travel.lemi.util.slideTop
import travel.lemi.util.smsIntent
import travel.lemi.util.sortedPosition
import travel.lemi.util.toPx
import travel.lemi.viewmodels.InfiniteViewModel
import travel.lemi.views.FollowButtonDelegate

/**
 * Acts as the follow-button delegate, the post-timeline delegate (it is passed as `this` to both
 * ProfileAdapter and PostTimelineAdapter) and the popup menu's click listener, so all three kinds
 * of callback land in this fragment.
 */
class UserFragment: Fragment(), FollowButtonDelegate, PostTimelineDelegate, PopupMenu.OnMenuItemClickListener {
    /**
     * Once set, this view is returned as is by later onCreateView calls, so the listeners and
     * adapters attached to it stay in place when the fragment's view is created again.
     */
    private lateinit var viewOfLayout: View
    private lateinit var adapter: ProfileAdapter
    /**
     * Stays null until a personal profile is rendered on a device that is not low on memory; each
     * such render replaces it with a new instance.
     */
    private var feedViewModel: InfiniteViewModel<Post>? = null
    private lateinit var mcollectionsListAdapter: CollectionsListAdapter
    /**
     * Holds the lists currently given to the collections adapter: either only the pinned lists or
     * the first two, as chosen in renderUser.
     */
    var collections : List<LemiList> = emptyList()
    /**
     * Read from the navigation arguments on first creation; it is used for the fetch, for
     * onSuccess and for the adapter's user callback, not the username of the loaded user.
     */
    var username : String = ""

    /**
     * Null until the first successful fetch; click handlers that need it either return early or
     * pass its null-safe fields along.
     */
    private var mUser: User? = null

    private var wasTapped = false
    private var menu: Menu? = null
    /**
     * Every Rx request made here is added to this container so that onDestroy can dispose of any
     * still pending.
     */
    private val calls = CompositeDisposable()

    private lateinit var mPostTimelineAdapter: PostTimelineAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title is cleared on every call, including when the cached view is returned right
        // after.
        super.onCreateView(inflater, container, savedInstanceState)
        (activity as MainActivityListener).updateTitle("")

        // Everything below runs only on the first creation: the reload values, argument parsing,
        // layout managers and all click listeners are set up a single time.
        if (::viewOfLayout.isInitialized) {
            return viewOfLayout
        }
        // Resets these shared top-level values from travel.lemi.util on the first creation of the
        // view only.
        RELOAD_PEOPLE = true
        RELOAD_PEOPLE_SAYING = 0
        RELOAD_PRODUCTS = 0
        viewOfLayout = inflater.inflate(R.layout.fragment_user, container, false)

        val args = arguments ?: Bundle()
        // An empty Bundle stands in for missing arguments, so fromBundle is never handed null.
        username = UserFragmentArgs.fromBundle(args).username

        RELOAD_PEOPLE = true

        // The spinner stays visible until renderUser or showError hides it.
        viewOfLayout.loadingSpinner.visibility = View.VISIBLE

        // Two-column grid for the business content; the span lookup below gives some view types
        // the full width.
        val gridLayoutManager = GridLayoutManager(context, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Types 0, 3, 4, 5, 6 and 8 take both columns, all others take one; for
                    // example, two consecutive items of type 1 share a row while a type 0 item
                    // fills a row alone. The lazily set adapter is only read when rv_business lays
                    // out items, and its adapter is assigned in renderUser.
                    return when (adapter.getItemViewType(position)) {
                        0, 3, 4, 5, 6, 8 -> 2
                        else -> 1
                    }
                }
            }
        }

        viewOfLayout.rv_business.layoutManager = gridLayoutManager
        val gridLayoutManagerList = GridLayoutManager(context, 2)
        // The collections grid uses two equal columns with no span lookup.
        viewOfLayout.rv_list.layoutManager = gridLayoutManagerList

        viewOfLayout.nestedScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                //this is to not crash, sometimes the childcount is 0
                val lastChildPosition = v.childCount - 1

                // ViewGroup.getChildAt returns null for an index of -1, so with no children the
                // update is skipped instead of reading a missing child.
                if (v.getChildAt(lastChildPosition) != null) {
                    totalDY = scrollY
                    // Scrolled far means scrollY is past 143 converted with toPx for the current
                    // context; direction comes from comparing positions, e.g. scrollY 300 after
                    // 250 counts as scrolling down. Nothing runs once the fragment is detached and
                    // context is null.
                    context?.let { handleScrollY(totalDY > 143.toPx(it), scrollY > oldScrollY, mUser?.isBusiness() == true) }
                }

            })

        viewOfLayout.business_btns_close.setOnClickListener {
            findNavController().navigateUp()
        }

        // Both the business and the personal more buttons open the same popup, each anchored on
        // itself.
        viewOfLayout.business_btns_more.setOnClickListener {
            showPopup(viewOfLayout.business_btns_more)
        }

        viewOfLayout.btn_bookmark.setOnClickListener {
            bookmark()
        }

        viewOfLayout.btn_more_top.setOnClickListener {
            showPopup(viewOfLayout.btn_more_top)
        }

        viewOfLayout.btn_share.setOnClickListener {
            share()
        }

        // mUser is passed as is, so tapping before the user loads navigates with a null user.
        viewOfLayout.seeList.setOnClickListener {
            navigateSafely(
                findNavController(),
                UserFragmentDirections.userToAllLists(mUser)
            )
        }

        // The arrow, the short bio and the expanded bio all toggle the same expanded state through
        // seeMore.
        viewOfLayout.see_more.setOnClickListener {
            seeMore()
        }
        viewOfLayout.bio.setOnClickListener {
            seeMore()
        }
        viewOfLayout.bio_expand.setOnClickListener {
            seeMore()
        }



        // Before the user loads, mUser?._id.toString() yields the text "null" rather than a Kotlin
        // null, and that text is what the destination receives.
        viewOfLayout.llCountries.setOnClickListener {
            navigateSafely(
                findNavController(),
                UserFragmentDirections.userToCountryVanity(mUser?._id.toString(),mUser?.usernameat())
            )
        }

        viewOfLayout.llCities.setOnClickListener {
            navigateSafely(
                findNavController(),
                UserFragmentDirections.userToCityVanity(mUser?._id.toString(),mUser?.usernameat())
            )
        }
        viewOfLayout.llFollowing.setOnClickListener {
            navigateSafely(
                findNavController(),
                UserFragmentDirections.userToFollowing(mUser?._id.toString(),mUser?.usernameat())
            )
        }
        viewOfLayout.llPosts.setOnClickListener {
            navigateSafely(
                findNavController(),
                UserFragmentDirections.userToPlaceVanity(mUser?._id.toString(),null)
            )
        }
        viewOfLayout.llrecommended.setOnClickListener {
            navigateSafely(
                findNavController(),
                UserFragmentDirections.userToPlaceVanity(mUser?._id.toString(),null)
            )
        }
        viewOfLayout.llrecommended.setOnClickListener {
            navigateSafely(
                findNavController(),
                UserFragmentDirections.userToPlaceVanity(mUser?._id.toString(),null)
            )
        }
        // The analytics event is logged before navigating, even when mUser is still null.
        viewOfLayout.llfollowers.setOnClickListener {
            FindsAnalytics.logEvent("view_followers_mine")
            navigateSafely(
                findNavController(),
                UserFragmentDirections.userToFollowers(mUser?._id.toString(),null)
            )
        }

        // renderUser always hides btnEdit on this screen, so this listener only fires if the
        // button is shown some other way.
        viewOfLayout.btnEdit.setOnClickListener {
            FindsAnalytics.logEvent("edit_profile")
            navigateSafely(findNavController(), UserFragmentDirections.userToSettings(SettingsType.EDIT_PROFILE))

        }

        viewOfLayout.btn_close_top.setOnClickListener {
            findNavController().navigateUp()
        }

        viewOfLayout.btn_share_top.setOnClickListener {
            share()
        }



        return viewOfLayout
    }

    /**
     * Last scrollY seen by the scroll listener; it is set and read in the same callback.
     */
    private var totalDY = 0

    /**
     * The toolbar title shows the user's name only while scrolled far. For businesses, the slide
     * helpers run only when the toolbar's visibility equals the scroll direction, i.e. visible
     * while scrolling down or hidden while scrolling up; in every other case that scroll event
     * changes nothing.
     */
    private fun handleScrollY(hasScrolledFar: Boolean, hasScrolledDown: Boolean, isBusiness: Boolean) {
        if (hasScrolledFar) {
            viewOfLayout.toolbarname.text = mUser?.name ?: ""
        } else {
            viewOfLayout.toolbarname.text = ""
        }

        if (isBusiness && viewOfLayout.business_toolbar.isVisible == hasScrolledDown) {
            slideBottom(!hasScrolledDown, viewOfLayout.business_toolbar)
            slideTop(!hasScrolledDown, viewOfLayout.business_btns)
        }
    }

 private fun share() {
        if (mUser === null) {return}

        val link = Shareable.profile(mUser!!,true)
     val description = if (mUser!!.isBusiness()) this.getString(R.string.follow_someone_biz, this.mUser!!.name, this.mUser!!.usernameat(), link)
     else getString(R.string.follow_someone, this.mUser!!.usernameat(), link)
        FindsAnalytics.logEvent("share_profile")

        // Copies the message and confirms with a long toast, but only while the fragment still has
        // a context.
        val sheet1: () -> Unit = { context?.let {
            it.copyToClipboard(description)
            Toast.makeText(it,
                getString(R.string.link_copied), Toast.LENGTH_LONG).show()
        }}

        // Opens the system chooser with the message as plain text, skipped when the fragment is no
        // longer attached to an activity.
        val sheet2: () -> Unit = { this.activity?.let { ShareCompat.IntentBuilder(it)
            .setType("text/plain")
            .setChooserTitle(getString(R.string.share_profile))
            .setText(description)
            .startChooser()}
        }

        val shareActionSheetFragment = ShareActionSheetFragment.newInstance(
            false, sheet1, sheet2, {})

        activity?.apply {
            shareActionSheetFragment.show(supportFragmentManager, shareActionSheetFragment.tag)
        }
    }

    /**
     * Chooses the direction from llExpanded's current visibility. Expanding swaps the short bio
     * for bio_expand and stretches the yellow background to MATCH_PARENT; collapsing reverses both
     * and returns to WRAP_CONTENT. llBottomMenu ends up visible either way.
     */
    private fun seeMore() {

        if (viewOfLayout.llExpanded.visibility == View.VISIBLE) {

            ViewAnimationUtils.collapse(viewOfLayout.llExpanded)
            viewOfLayout.see_more.setBackgroundResource(R.drawable.ic_see_more)
            viewOfLayout.bio.visibility = View.VISIBLE
            viewOfLayout.bio_expand.visibility = View.GONE
            viewOfLayout.yellowProfileBackground.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            // Changing the height field of existing LayoutParams does not relayout the view on its
            // own, so requestLayout is needed for the new height to apply.
            viewOfLayout.yellowProfileBackground.requestLayout()

            viewOfLayout.llBottomMenu.visibility = View.VISIBLE

        } else {

            ViewAnimationUtils.expand(viewOfLayout.llExpanded)
            viewOfLayout.see_more.setBackgroundResource(R.drawable.ic_sell_less)
            viewOfLayout.bio.visibility = View.GONE
            viewOfLayout.bio_expand.visibility = View.VISIBLE
            viewOfLayout.yellowProfileBackground.layoutParams.height =
                ViewGroup.LayoutParams.MATCH_PARENT
            viewOfLayout.yellowProfileBackground.requestLayout()
            viewOfLayout.llBottomMenu.visibility = View.VISIBLE

        }

    }



    /**
     * Uses the user's first business card; with no user, or no cards, nothing is shown. No list or
     * user is passed and autoTap is off.
     */
    private fun bookmark() {
       mUser?.let { val card = it.business_cards?.firstOrNull()
           if (card != null) {
            this.showSaveActionSheetForCard(null, card, false, null)
        }
    }

    }

    /**
     * Returns without a request when there is no auth token, leaving the spinner as it was. The
     * source text is only logged. On success renderUser rebuilds the whole screen; on failure
     * showError hides the spinner.
     */
    private fun getCurrentUser(source: String) {
        Log.d(TAG, "getCurrentUser:$source")

        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getUserByUsername(token, username)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.renderUser(it) },
                { this.showError(it.message) }))
    }


    /**
     * A new InfiniteViewModel is built directly on each call rather than obtained from a provider;
     * a null userId is sent as an empty string.
     */
    private fun getPostsData(token : String, userId : String?){
        feedViewModel =
            InfiniteViewModel<Post>(
                token,
                1,
                Post::class.java,
                null,
                true,
                userId.orEmpty()
            )

        // Observed with viewLifecycleOwner, so updates stop with the view. An empty page list
        // hides the timeline, divider and dropdown; otherwise each emission installs a fresh
        // layout manager and a fresh PostTimelineAdapter filled with that list.
        feedViewModel!!.articleLiveData.observe(viewLifecycleOwner, Observer <PagedList<Post>> {
            when {
                (it.size == 0 || it == null) -> {
                    //empty list
                    viewOfLayout.rv_postTimeline.visibility = View.GONE
                    viewOfLayout.img_divider.visibility = View.GONE
                    viewOfLayout.rl_dropdown.visibility = View.GONE
                }
                else -> {
                    val layoutManager = LinearLayoutManager(context)
                    viewOfLayout.rv_postTimeline.visibility = View.VISIBLE
                    viewOfLayout.img_divider.visibility = View.VISIBLE
                    viewOfLayout.rl_dropdown.visibility = View.VISIBLE
                    viewOfLayout.rv_postTimeline.layoutManager = layoutManager

                    mPostTimelineAdapter = PostTimelineAdapter(this)
                    mPostTimelineAdapter.swapList(it)
                    viewOfLayout.rv_postTimeline.adapter = mPostTimelineAdapter
                }
            }

        })


    }

    /**
     * Offers go into the profile adapter built in renderUser, which calls this only after
     * assigning it; failures are only printed.
     */
    private fun getOffer(token: String,userId : String){
        calls.add(ApiManager.getOffer(token,userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                this.adapter.updateOfferLists(it)
            },
                { error: Throwable ->
                    println(error.message.toString())
                })
        )

    }

    /**
     * Posts about this user are handed to the profile adapter; failures are only printed and leave
     * the adapter as it was.
     */
    private fun getOtherPosts(token: String,userId : String){
        calls.add(ApiManager.getPostsAboutBusinessUser(token,userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                this.adapter.updateOwnCardLists(it)
            },
                { error: Throwable ->
                   println(error.message.toString())
                })
        )

    }




    /**
     * Both block and unblock start visible; once a user is loaded exactly one remains, e.g. a
     * blocked user shows only Unblock and an unblocked one only Block. The ContextThemeWrapper
     * applies the PopUpMenu style to the popup.
     */
    private fun showPopup(v: View) {
        val popup = PopupMenu(ContextThemeWrapper(context, R.style.PopUpMenu), v)

        popup.setOnMenuItemClickListener(this)

        popup.inflate(R.menu.user)
        val menu = popup.menu
        menu.findItem(R.id.action_unblock).isVisible = true
        menu.findItem(R.id.action_block).isVisible = true

        mUser?.let {
            menu.findItem(R.id.action_unblock).isVisible = it.blocked
            menu.findItem(R.id.action_block).isVisible = !it.blocked
        }

        popup.show()
    }




    /**
     * Clicks are ignored while no user is loaded; the return value comes from Fragment's default
     * onOptionsItemSelected in every case.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (mUser == null) {
            return super.onOptionsItemSelected(item)
        }
        // Handle item selection
        when (item.itemId) {
            R.id.action_block -> {
                gotoBlock()
            }
            R.id.action_unblock -> {
                gotoUnblock()
            }

        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The token is read when the dialog is built, not when it is confirmed; without one,
     * confirming does nothing. The user captured here is the one rendered when the menu was used.
     */
    private fun gotoUnblock() {
        val token = Auth.getToken(context)
        mUser?.let {
            val title = getString(R.string.unblock_title, it.username)

            val message = getString(R.string.unblock_message, it.username)

            val fragment = TwoButtonAlert.newInstance(
                title,
                message,
                getString(R.string.unblock),
                {
                    if (token != null) {
                        unBlockUser(token, it._id)
                    }
                },
                getString(R.string.cancel),
                { }
            )

            fragment.show(childFragmentManager, FRAGMENT_DIALOG)
        }
    }

    /**
     * Same flow as gotoUnblock: confirmation calls blockUser with the token and user id read when
     * the dialog was created.
     */
    private fun gotoBlock() {

        val token = Auth.getToken(context)
        mUser?.let {
            val title = getString(R.string.block_title, it.username)

            val message = getString(R.string.block_message, it.username)

            val fragment = TwoButtonAlert.newInstance(
                title,
                message,
                getString(R.string.block),
                {
                    if (token != null) {
                        blockUser(token, it._id)
                    }
                },
                getString(R.string.cancel),
                { }
            )

            fragment.show(childFragmentManager, FRAGMENT_DIALOG)
        }
    }

    /**
     * On success the user is fetched again, and renderUser then updates the follow button and the
     * Block/Unblock choice from the new blocked flag. Both outcomes hide the spinner.
     */
    internal fun blockUser(token: String, userId: String) {
        calls.add(ApiManager.block(token, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewOfLayout.loadingSpinner.visibility = View.GONE
                getCurrentUser("blockUser")
            },
                {
                    viewOfLayout.loadingSpinner.visibility = View.GONE
                    ExceptionUtil.handleError(it)
                }))
    }
    /**
     * Mirror of blockUser: success fetches the user again, failure goes to ExceptionUtil.
     */
    internal fun unBlockUser(token: String, userId: String) {
        calls.add(
            ApiManager.unblock(token, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewOfLayout.loadingSpinner.visibility = View.GONE
                    getCurrentUser("unBlockUser")
                }, {
                    viewOfLayout.loadingSpinner.visibility = View.GONE
                    ExceptionUtil.handleError(it)
                })
        )
    }
    /**
     * clear disposes every pending request and leaves the container usable; it is tied to the
     * fragment's lifetime, which matches the view kept in viewOfLayout.
     */
    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    /**
     * Navigates to a new user screen for the same username; the bookmark value is not read.
     */
    override fun onSuccess(bookmark: Int) {
        navigateSafely(
            findNavController(),

            UserFragmentDirections.userToUser(username)
        )
    }
    /**
     * Called on the main thread after each successful fetch. mUser is stored before the token
     * check, so without a token the handlers still see the new user while the views and spinner
     * stay unchanged.
     */
    private fun renderUser(it: User) {
            mUser = it



            val token = Auth.getToken(context) ?: return

            viewOfLayout.loadingSpinner.visibility = View.GONE

            menu?.findItem(R.id.action_unblock)?.isVisible = it.blocked
            menu?.findItem(R.id.action_block)?.isVisible = !it.blocked

            //if its a business show the brands UI and dont make data calls unncsrily
            val isBusiness = it.isBusiness()
            // Business accounts show the business buttons, grid and toolbar; personal accounts
            // show the header, profile toolbar, yellow background, timeline and list sections.
            // Each view is set explicitly, so a re-render after the account type changes flips
            // them all.
            viewOfLayout.business_btns.setVisibility(if (isBusiness) View.VISIBLE else View.GONE)
            viewOfLayout.rv_business.setVisibility(if (isBusiness) View.VISIBLE else View.GONE)
        viewOfLayout.ll_personal_header.setVisibility(if (!isBusiness) View.VISIBLE else View.GONE)
        viewOfLayout.rl_toolbarProfile.setVisibility(if (!isBusiness)View.VISIBLE else View.GONE)
        viewOfLayout.yellowProfileBackground.setVisibility(if (!isBusiness)View.VISIBLE else View.GONE)
        viewOfLayout.yellowProfileShadow.setVisibility(if (!isBusiness)View.VISIBLE else View.GONE)
        viewOfLayout.rv_postTimeline.setVisibility(if (!isBusiness)View.VISIBLE else View.GONE)
        viewOfLayout.img_divider.setVisibility(if (!isBusiness)View.VISIBLE else View.GONE)
        viewOfLayout.rl_dropdown.setVisibility(if (!isBusiness)View.VISIBLE else View.GONE)

        viewOfLayout.business_toolbar.setVisibility(if (isBusiness) View.VISIBLE else View.GONE)

        // The paged timeline is requested only for personal accounts on devices RAMManager does
        // not report as low on memory.
        if (!isBusiness) {
            if (!RAMManager.isLowMemoryDevice(requireContext())) {
                getPostsData(token, it._id)
            }
        }

            Temple.loadAvatar(
                viewOfLayout.avatar,
                it.picture,
                viewOfLayout.context,
                180
            )

            viewOfLayout.name.text = it.name
            viewOfLayout.username.text = it.usernameat()

            viewOfLayout.location.text = it.home_city?.name ?: null

            // Counters update only when vanity is present, so without it the previous values
            // remain.
            it.vanity?.let { vanity ->
                viewOfLayout.tvCountries.text = FormattedAmount.formatWithCommas(vanity.countries)
                viewOfLayout.tvFollowing.text = FormattedAmount.formatWithCommas(vanity.following)
                viewOfLayout.tvCities.text = FormattedAmount.formatWithCommas(vanity.cities)
                viewOfLayout.tvPosts.text = FormattedAmount.formatWithCommas(vanity.places)
                viewOfLayout.tvrecommended.text = FormattedAmount.formatWithCommas(vanity.recommendations)
                viewOfLayout.tvfollowers.text = FormattedAmount.formatWithCommas(vanity.followers)
            }

            // Only "bronze", "silver" and "gold" change the badge; any other value, including
            // null, leaves the icon and text from the previous render untouched.
            if(it.patron_status.equals("bronze")){


                viewOfLayout.imgPatron.setImageResource(
                    R.drawable.ic_new_patron)

                viewOfLayout.tvPatron.text =
                    this.context?.getString(R.string.new_patron)
            }else if(it.patron_status.equals("silver")){

                viewOfLayout.imgPatron.setImageResource(
                    R.drawable.ic_silver_patron)

                viewOfLayout.tvPatron.text =
                    this.context?.getString(R.string.silver_patron)
            }else if(it.patron_status.equals("gold")){

                viewOfLayout.imgPatron.setImageResource(
                    R.drawable.ic_gold_patron)

                viewOfLayout.tvPatron.text =
                    this.context?.getString(R.string.gold_patron)
            }


            // Besides its own handling, a tap on the follow button marks the activity's
            // didTapFollowUser through onTapFollowButton.
            viewOfLayout.follow.setAdditionalListener {
                onTapFollowButton()
            }
            viewOfLayout.follow.setUsername(it.username)
            viewOfLayout.follow.setState(it.followState())
            // The edit button is always hidden for another user's profile, and the follow button
            // is hidden while the user is blocked.
            viewOfLayout.btnEdit.visibility = View.GONE
            viewOfLayout.follow.visibility = if (!it.blocked) View.VISIBLE else View.GONE
            viewOfLayout.bio.text = it.bio
        viewOfLayout.bio_expand.text = it.bio
        // Each social icon is visible only when its field is neither null nor empty; the click
        // listeners below capture the user rendered now.
        viewOfLayout.imgFacebook.visibility = if (!it.social_facebook.isNullOrEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.imgInstagram.visibility = if (!it.social_instagram.isNullOrEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.imgTwitter.visibility = if (!it.social_twitter.isNullOrEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.imgYoutube.visibility = if (!it.social_youtube.isNullOrEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.imgTiktok.visibility = if (!it.social_tiktok.isNullOrEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.imgSnapchat.visibility = if (!it.social_snapchat.isNullOrEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.imgLinkedin.visibility = if (!it.social_linkedin.isNullOrEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.imgPinterest.visibility = if (!it.social_pinterest.isNullOrEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.imgWebsite.visibility = if (!it.social_website.isNullOrEmpty()) View.VISIBLE else View.GONE

        viewOfLayout.imgFacebook.setOnClickListener { _ -> openBrowser(activity, it.social_facebook.toString()) }
        viewOfLayout.imgInstagram.setOnClickListener { _ -> openBrowser(activity, it.social_instagram.toString()) }
        viewOfLayout.imgLinkedin.setOnClickListener { _ -> openBrowser(activity, it.social_linkedin.toString()) }
        viewOfLayout.imgPinterest.setOnClickListener { _ -> openBrowser(activity, it.social_pinterest.toString()) }
        viewOfLayout.imgSnapchat.setOnClickListener { _ -> openBrowser(activity, it.social_snapchat.toString()) }
        viewOfLayout.imgTiktok.setOnClickListener { _ -> openBrowser(activity, it.social_tiktok.toString()) }
        viewOfLayout.imgTwitter.setOnClickListener { _ -> openBrowser(activity, it.social_twitter.toString()) }
        viewOfLayout.imgWebsite.setOnClickListener { _ -> openBrowser(activity, it.social_website.toString()) }
        viewOfLayout.imgYoutube.setOnClickListener { _ -> openBrowser(activity, it.social_youtube.toString()) }

        // A new ProfileAdapter is built on every render with positional callbacks, so their order
        // must match its constructor. The list callback resets the shared sortedPosition and
        // distanceLayout values before opening the list; several callbacks are empty lambdas.
        adapter = ProfileAdapter(
            this.context,
            it,
            { list: LemiList ->
                sortedPosition = -1
                distanceLayout = false
                navigateSafely(
                    findNavController(),

                    UserFragmentDirections.userToList(
                        list._id,
                        null,
                        false,
                        null,
                        null
                    )
                )
            },
            { _, _ -> },
            { (activity as MainActivity).didTapFollowUser = true },
            this,
            false,
            { },
            { email: String -> sendEmail(context, email) },
            { phone: String -> openDialer(context, phone) },
            { website: String -> gotoWebsite(website) },
            { social_instagram:String -> openBrowser(activity, social_instagram) },
            { social_facebook:String -> openBrowser(activity, social_facebook) },
            { couponId: String ->

                navigateSafely(
                    findNavController(),
                    UserFragmentDirections.userToCoupon(
                        couponId,
                        null
                    )
                )
            },
            { post: Post -> onLikeCard(post) },
            { post: Post -> commentOnCard(post) },
            { post: Post -> shareList(post) },
            { _: Post -> gotoUsername(username) },
            { post: Post -> onTapList(post) },
            { post: Post ->
                getCollectionPost(
                    post
                )
            }
            , { story: User ->

                findNavController().navigate(
                    UserFragmentDirections.userToReadMoreStory(story)
                )
            },
            { },
            { }
        ,{  theUser : User,showOwn : Boolean ->
                navigateSafely(
                    findNavController(),
                    UserFragmentDirections.userToAllProductsFragment(
                        showOwn,
                        theUser
                    )
                )
            },
            { productId : String,showOwn : Boolean ->
                findNavController().navigate(
                    UserFragmentDirections.userToProductDetails(
                        productId
                    )
                )
            },
                        { card: Card ->

                            findNavController().navigate(
                                UserFragmentDirections.userToMapView(card)
                            )
                        }


        )

            // The adapter is attached before updateLists fills it with this user's data.
            viewOfLayout.rv_business.adapter = adapter
            adapter.updateLists(it)
            viewOfLayout.rl_list.visibility = if (!isBusiness) View.VISIBLE else View.GONE
        // With null collections this whole block is skipped, so the list title and empty state
        // keep their previous values.
        it.collections?.let {  collectionsList ->
            collections = collectionsList
            if (!collectionsList.isNullOrEmpty()) {



                // When any list is pinned, only the pinned entries of collectionsList are shown,
                // in their original order. For example, with 5 lists of which 2 are pinned, those
                // 2 lists are shown.
                var hasPinned = false
                for(list in collectionsList){
                    if(list.pinned){
                        hasPinned = true

                    }
                }

                val newList = collectionsList.filter { collection ->
                    collection.pinned
                }

                if (hasPinned){
                    collections = newList
                    viewOfLayout.seeList.visibility = if (collectionsList.size > 1) View.VISIBLE else View.GONE
                }else{
                    // Without pins only the first two lists are shown; e.g. five unpinned lists
                    // show the first two and "see all" stays visible, while a single list hides
                    // it.
                    collections = collectionsList.take(2)
                    viewOfLayout.seeList.visibility = if (collectionsList.size > 1) View.VISIBLE else View.GONE
                }





                // The count in the label is the total number of lists, not the number shown.
                viewOfLayout.seeList.text =
                    context?.getString(R.string.see_all_lists, collectionsList.size.toString())
                // Built again on each render; its tap callback resets the same shared values as
                // the profile adapter's before opening the list.
                mcollectionsListAdapter = CollectionsListAdapter(
                    false,
                    { list: LemiList ->
                        sortedPosition = -1
                        distanceLayout = false
                        navigateSafely(
                            findNavController(),
                            UserFragmentDirections.userToList(list._id, null, false, null, null)
                        )
                    },
                    { _, _ -> }
                )
                mcollectionsListAdapter.swapList(collections)
                viewOfLayout.rv_list.adapter = mcollectionsListAdapter
                viewOfLayout.img_divider_list.visibility = View.VISIBLE
                viewOfLayout.listName.visibility = View.VISIBLE
                viewOfLayout.rv_list.visibility = View.VISIBLE
                viewOfLayout.ll_empty.visibility = View.GONE
            } else {
                viewOfLayout.img_divider_list.visibility = View.VISIBLE
                viewOfLayout.listName.visibility = View.VISIBLE
                viewOfLayout.rv_list.visibility = View.GONE
                viewOfLayout.ll_empty.visibility = View.VISIBLE
            }
            // `it` here is the rendered user, so the title uses the user's display name.
            viewOfLayout.listName.text =
                context?.getString(R.string.list_user_name, it.name)
        }
        // Offers and posts about the user are requested for both personal and business accounts,
        // once per render.
        val analyticsMap: HashMap<String, String> = HashMap<String, String>()
        analyticsMap["username"] = it.username
        getOffer(token,it._id)
        getOtherPosts(token,it._id)

        FindsAnalytics.logEvent("view_others_profile",analyticsMap)

        }

        /**
         * Hides the spinner and prints the message; nothing is shown to the user.
         */
        private fun showError(message: String?) {
            viewOfLayout.loadingSpinner.visibility = View.GONE


            System.out.println(message)
        }

    /**
     * Refetching on every resume makes changes made on other screens visible on return; each fetch
     * rebuilds the adapters through renderUser.
     */
    override fun onResume() {
        super.onResume()

        getCurrentUser("onResume")
    }


    /**
     * TAG labels the log lines; FRAGMENT_DIALOG tags the confirmation dialogs shown in the child
     * fragment manager.
     */
    companion object {
        private const val TAG = "UserFragment"

        private const val FRAGMENT_DIALOG = "fragment_dialog"
    }


    /**
     * The full collection is fetched so that post.relatedCard can be replaced by the matching card
     * from it before opening the post. The spinner is hidden once the request completes.
     */
    private fun getCollectionPost(post: Post) {

        val token = Auth.getToken(context) ?: return
        viewOfLayout.loadingSpinner.visibility = View.VISIBLE

        calls.add(
            ApiManager.getCollection(token, post.relatedCollection._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    post.relatedCollection = it
                    viewOfLayout.loadingSpinner.visibility = View.GONE
                    // If the fetched collection has no card with the post's card id, no navigation
                    // happens; the spinner is already hidden by then.
                    val card = it.cards?.firstOrNull { card ->
                        card._id == post.relatedCard._id
                    }

                    card?.let {
                        post.relatedCard = card
                        findNavController().navigate(
                            UserFragmentDirections.userToPost(
                                post,
                                null,
                                post.relatedCollection
                            )
                        )
                    }


                }, {
                    viewOfLayout.loadingSpinner.visibility = View.GONE
                    ExceptionUtil.handleError(it)
                })
        )

    }

    /**
     * Same fetch as the overriding onTapList, but without setting wasTapped or selectPost; it
     * opens the list only when the post's card is found in it, and errors go to showError.
     */
    fun onTapList(post: Post){
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getCollection(token, post.relatedCollection._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                post.relatedCollection = it
                val card = it.cards?.firstOrNull { card ->
                    card._id == post.relatedCard._id
                }
                // The let parameter is discarded, so `it` still names the fetched collection and
                // its id opens the list.
                card?.let { _ ->
                    post.relatedCard = card
                    navigateSafely(
                        findNavController(),
                        UserFragmentDirections.userToList(it._id, null, false, null, null)
                    )
                }

            }, {
                showError(it.message)
            }))
    }

    /**
     * Whether the list is the viewer's own decides both the analytics event and the message; the
     * same text goes to the clipboard action and to the share chooser.
     */
    private fun shareList(list: Post) {


        val link = Shareable.relatedlist(list,true)
        val mine = list.mine(requireContext())
        FindsAnalytics.logEvent(if (mine) "share_list_mine" else "share_list_others")
        val description = if (mine) {
            getString(R.string.see_all_the_places_i_posted, list.relatedCollection.title, link)
        } else {
            getString(R.string.see_someone_recommendations, list.user?.usernameat(), list.relatedCollection.title, link)
        }

        val sheet1: () -> Unit = { context?.let {
            it.copyToClipboard(description)
            Toast.makeText(it,
                getString(R.string.link_copied), Toast.LENGTH_LONG).show()
        }}

        val sheet2: () -> Unit = { this.activity?.let { ShareCompat.IntentBuilder(it)
            .setType("text/plain")
            .setChooserTitle(getString(R.string.share_list))
            .setText(description)
            .startChooser()}
        }

        val shareActionSheetFragment = ShareActionSheetFragment.newInstance(
            false, sheet1, sheet2, {})

        activity?.apply {
            shareActionSheetFragment.show(supportFragmentManager, shareActionSheetFragment.tag)
        }
    }
    /**
     * Navigates only when the card has a name, unlike onCommentCard, which passes an empty name
     * instead.
     */
    private fun commentOnCard(post: Post) {
        post.relatedCard.name?.let {
            val action = UserFragmentDirections.userToComments(
                it, post.relatedCollection._id, post.relatedCard._id)

            navigateSafely(findNavController(), action)
        }
    }
       /**
        * Sends the post's current liked state as 1 or 0 for its related card without changing the
        * post locally; success only logs that state.
        */
       fun onLikeCard(post: Post) {


        val token = Auth.getToken(context)

        if (token != null) {
            FindsAnalytics.logEvent("like_post")
            calls.add(ApiManager.likePost(
                token,
                post.relatedCollection._id,
                post.relatedCard._id,
                if (post.liked) 1 else 0
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("Like",""+ post.liked)
                }, {

                    ExceptionUtil.handleError(it)
                    println(it.message)
                }))
        }

    }


    private fun gotoWebsite(website: String?) {
        try {
            if (website != null && website.startsWith("https")) {
                findNavController().navigate(
                    UserFragmentDirections.userToWebNative(
                        website
                    )
                )
            }else{
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(website)))
            }
        } catch (activityNotFoundException: ActivityNotFoundException) {
            Toast.makeText(
                context,
                getString(R.string.unable_to_load_the_website),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Marks the tap in wasTapped and the shared selectPost value, then fetches the post's
     * collection and opens it once the post's card is found; the list argument is not read.
     */
    override fun onTapList(list: LemiList, post: Post) {
        wasTapped = true
        selectPost = true

        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getCollection(token, post.relatedCollection._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                post.relatedCollection = it

                val card = it.cards?.firstOrNull { card ->
                    card._id == post.relatedCard._id
                }
                card?.let { _ ->
                    post.relatedCard = card
                    navigateSafely(
                        findNavController(),

                        UserFragmentDirections.userToList(it._id, null, false, null, null)
                    )

                }

            }, {
                showError(it.message)
            }))
    }

    /**
     * With scrollInList the list opens at the post's card id directly; otherwise the collection is
     * fetched first through getCollectionPost so the post screen gets fresh data.
     */
    override fun onTapPost(post: Post, scrollInList: Boolean) {

        wasTapped = true
        selectPost = true
        if (scrollInList) {
            navigateSafely(
                findNavController(),

                UserFragmentDirections.userToList(
                    post.relatedCollection._id,
                    post.relatedCard._id,
                    false,
                    null,
                    null
                )
            )
        } else {
            FindsAnalytics.logEvent("view_post_feed_tab")
            getCollectionPost(
                post
            )
        }
    }

    /**
     * Only the username is used; user_id is not read.
     */
    override fun onTapUser(user_id: String?, username: String) {

        wasTapped = true
        selectPost = true
        gotoUsername(username)
    }

    /**
     * Auth.isMe sorts the username into three cases: another user opens a user screen, the
     * viewer's own account opens the profile with false, and the own personal account opens it
     * with true.
     */
    private fun gotoUsername(username: String) {

        val identity = Auth.isMe(requireContext(), username)

        when (identity) {
            Identity.NOT_ME ->  navigateSafely(
                findNavController(),

                UserFragmentDirections.userToUser(username)
            )
            Identity.IS_ME ->  navigateSafely(
                findNavController(),

                UserFragmentDirections.userToProfile(false)
            )
            Identity.IS_ME_PERSONAL -> navigateSafely(
                findNavController(),

                UserFragmentDirections.userToProfile(true)
            )
        }
    }

    /**
     * Updates the post at once and corrects it later: the count moves by one and is clamped at
     * zero, e.g. 4 liked becomes 5 and 0 unliked stays 0. Success replaces it with the server's
     * count; on failure the local change stays.
     */
    override fun onLikeCard(post: Post, card: Card, liked: Boolean, position: Int, isPostFragment: Boolean) {

        post.num_likes = max(0, post.num_likes + if (liked) 1 else -1)
        post.liked = liked

        val token = Auth.getToken(context)

        if (token != null) {
            FindsAnalytics.logEvent("like_post")
            calls.add(ApiManager.likePost(token, post.relatedCollection._id, card._id, if (liked) 1 else 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    post.num_likes = it.num_likes
                }, {
                    ExceptionUtil.handleError(it)
                    println(it.message)
                }))
        }
    }

    override fun onSaveCard(lemiList: LemiList, post: Post, card: Card) {
        this.showSaveActionSheetForCard(lemiList, card, false, post.user)
    }

    /**
     * Opens the save overlay in the activity's fragment manager. Saving or adding shows a toast
     * with the list title and refetches the user, deleting only refetches, and creating opens list
     * settings in CREATE_AND_ADD_CARD mode with this card's id.
     */
    private fun showSaveActionSheetForCard(list: LemiList?, card: Card, autoTap: Boolean, user: User?) {
        val link = Shareable.post(list, user, card, false)
        // The lambda's own list parameter shadows the method's list, so the toast names the list
        // the card was saved to.
        val mCollectionPosterApi = { list: LemiList ->
            Toast.makeText(context,
                getString(R.string.saved_in, list.title), Toast.LENGTH_LONG).show()

            getCurrentUser("Saved")
        }

        val mDeleteListAPI = { ->

            getCurrentUser("Delete")


        }
        val mGotoCreate = { ->


                wasTapped = true
                navigateSafely(
                    findNavController(),
                    UserFragmentDirections.userToListSettings(
                        ListSettingsMode.CREATE_AND_ADD_CARD,
                        null,
                        null,
                        card._id
                    )
                )


        }
        val mAddList = { list: LemiList ->
            Toast.makeText(context,
                getString(R.string.saved_in, list.title), Toast.LENGTH_LONG).show()

            getCurrentUser("addtolist")
        }
        val addOverlayFragment = AddOverlayFragment.newInstance(list, card, 2,
            autoTap, null,  mCollectionPosterApi, mDeleteListAPI,
            mGotoCreate, mAddList, { _, _, _, _ -> }, link, false)

        addOverlayFragment.show(requireActivity().supportFragmentManager, addOverlayFragment.tag)

    }

    override fun onTapLink(webLink: String) {

    }

    override fun onTapDeepLink(deepLink: String) {

    }

    /**
     * A card without a name is sent with an empty name, so the comments screen always opens.
     */
    override fun onCommentCard(post: Post) {
        wasTapped = true
        selectPost = true
        navigateSafely(
            findNavController(),

            UserFragmentDirections.userToComments(
                post.relatedCard.name ?: "",
                post.relatedCollection._id,
                post.relatedCard._id
            )
        )

    }
    /**
     * Nothing happens when the post has no user. Ownership is taken from the related collection
     * and chooses both the analytics event and the message text.
     */
    override fun onShareCard(post: Post) {
        selectPost = true
        post.user?.let { user ->
            val link = Shareable.post(post.relatedCollection, user, post.relatedCard, true)
            val mine = post.relatedCollection.mine(requireContext())
            FindsAnalytics.logEvent(if (mine) "share_post_mine" else "share_post_others")
            val description = if (mine) {
                getString(R.string.view_my_post_about, post.relatedCard.name, link)
            } else {
                getString(R.string.someone_has_posted_about, user.usernameat(), post.relatedCard.name, link)
            }

            val sheet1: () -> Unit = { context?.let {
                it.copyToClipboard(description)
                Toast.makeText(it,
                    getString(R.string.link_copied), Toast.LENGTH_LONG).show()
            }}

            val sheet2: () -> Unit = { this.activity?.let { ShareCompat.IntentBuilder(it)
                .setType("text/plain")
                .setChooserTitle(getString(R.string.share_post))
                .setText(description)
                .startChooser()}
            }

            val shareActionSheetFragment = ShareActionSheetFragment.newInstance(
                false, sheet1, sheet2, {})

            activity?.apply {
                shareActionSheetFragment.show(supportFragmentManager, shareActionSheetFragment.tag)
            }

        }
    }

    /**
     * A null post is ignored. The two report reasons are plain text with the card name appended,
     * e.g. a card named Cafe gives "spam for card Cafe"; the third option is null and the last
     * hides the post.
     */
    override fun onTapReport(post: Post?) {
        post ?: return

        val sheet1 = { report("spam for card " + post.relatedCard.name, post.relatedCollection)}
        val sheet2 ={report("inappropriate for card " + post.relatedCard.name, post.relatedCollection)}
        val sheet3 = { hide(post._id)}

        val fragment = ReportActionSheetFragment.newInstance(sheet1, sheet2, null,sheet3)
        fragment.show(requireActivity().supportFragmentManager, fragment.tag)
    }
    /**
     * Reports the whole list by its id; the failure toast shows the error's message when it has
     * one, otherwise a fixed string.
     */
    private fun report(reason: String, list: LemiList) {
        val token = Auth.getToken(requireContext()) ?: return
        calls.add(
            ApiManager.report(token, list._id, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Toast.makeText(
                        requireContext(), getString(R.string.report_submitted), Toast.LENGTH_SHORT).show()
                }, {
                    Toast.makeText(requireContext(),
                        it.message ?: getString(R.string.report_submission_failed), Toast.LENGTH_SHORT).show()
                }))
    }
    /**
     * On success a toast confirms and the user is fetched again so the profile reflects the hidden
     * post.
     */
    private fun hide(postId: String) {
        val token = Auth.getToken(requireContext()) ?: return
        calls.add(
            ApiManager.hide(token, postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.the_post_has_been_hidden_from_the_feed),
                        Toast.LENGTH_SHORT
                    ).show()
                    getCurrentUser("hide post")
                }, {
                    Toast.makeText(requireContext(),
                        it.message ?: getString(R.string.report_submission_failed), Toast.LENGTH_SHORT).show()
                }))
    }


    /**
     * The first action loads the collection and opens the edit screen; the second asks for
     * confirmation before deleteCard runs.
     */
    override fun onTapEditPost(post: Post) {

        val sheet1 = { this.getCollection(post.relatedCollection._id,post)}
        val sheet2 = {

            val title =getString(R.string.delete_post_confirmation_title)

            val message =getString(R.string.delete_post_confirmation_message)

            val fragment = TwoButtonAlert.newInstance(
                title,
                message,
                getString(R.string.delete),
                { deleteCard(post) },
                getString(R.string.cancel),
                { }
            )

            fragment.show(childFragmentManager, FRAGMENT_DIALOG)
        }
        val fragment = PostActionSheetFragment.newInstance(sheet1, sheet2)
        fragment.show(requireActivity().supportFragmentManager, fragment.tag)
    }

    /**
     * The post type comes from the collection's genresById entry for the card. A missing entry or
     * map gives the text "null", which, like any value other than wishlist or memory, falls back
     * to recommendation.
     */
    private fun getCollection(listId: String, post: Post){

        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getCollection(token, listId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                post.relatedCollection = it
                val card = it.cards?.firstOrNull { card -> card._id == post.relatedCard._id}
                card?.let { _ ->
                    post.relatedCard = card
                    val listType = it.genresById?.get(card._id).toString()
                    val type = when (listType) {
                        Genre.WISHLIST.value -> Genre.WISHLIST.value
                        Genre.MEMORY.value -> Genre.MEMORY.value
                        else -> Genre.RECOMMENDATION.value
                    }
                    selectPost = true
                    val action1 = UserFragmentDirections.userToCreatePostDetails(
                        null, type, card, false, it, true, true, true)

                    navigateSafely(findNavController(), action1)

                }
            }, {
                showError(it.message)
            }))
    }
    /**
     * Deletes the post's card from its related collection; success refetches the user so the
     * profile updates.
     */
    internal fun deleteCard(post: Post) {
        val token = Auth.getToken(context) ?: return
        val list = post.relatedCollection
        val card = post.relatedCard
        calls.add(ApiManager.deleteCard(token, list._id, card._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                getCurrentUser("delete card")
            }, {
                ExceptionUtil.handleError(it)
            }))
    }

    /**
     * A phone number wins over an email and only the first entry of each is used; with neither,
     * nothing is sent.
     */
    override fun onTapInviteUser(invite: Invite) {
        if (invite.phones.isNotEmpty()) {
            smsIntent(requireActivity(), invite.phones[0], "Invite to Lemi")
        }
        else if (invite.emails.isNotEmpty()) {
            emailIntent(requireActivity(), invite.emails[0], "Invite to Lemi")
        }
    }
    /**
     * Sends the removal and ignores a successful result; only errors are handled.
     */
    override fun onSuggestedCancel(suggested: Suggested?) {
        suggested ?: return
        val token = Auth.getToken(context) ?: return

        calls.add(ApiManager.removeSuggested(token, suggested._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                ExceptionUtil.handleError(it)
            }))
    }

    override fun onTapSeeAllSuggested() {
    }

    /**
     * Image loader handed to StfalconImageViewer; every picture is drawn through Temple with the
     * placeholder drawable.
     */
    private fun loadPosterImage(view: ImageView, picture: Picture) {
        Temple.loadPicture(view.context, view, picture,
            1080, 810, 0, ContextCompat.getDrawable(view.context, R.drawable.placeholder), false,
            0, true, null)
    }
    /**
     * A null photo list opens an empty viewer, starting at startPosition.
     */
    override fun onTapPhotos(startPosition: Int, photos: List<Picture>?) {
        StfalconImageViewer.Builder(requireContext(), photos.orEmpty(), ::loadPosterImage)
            .withStartPosition(startPosition)
            .show()
    }

    /**
     * The user id is not read; routing goes through gotoUsername so the viewer's own profile opens
     * the profile screen.
     */
    override fun onTapViewProfile(userId: String?, username: String) {
        gotoUsername(username)
    }

    override fun onTapCoupon(couponId: String) {
        navigateSafely(
            findNavController(),
            UserFragmentDirections.userToCoupon(
                couponId,
                null
            )
        )
    }

    override fun onTapProduct(productId: String) {

        navigateSafely(
            findNavController(),
            UserFragmentDirections.userToProductDetails(productId)
        )

    }
    /**
     * The cast requires the host activity to be MainActivity; the flag is set on it.
     */
    override fun onTapFollowButton() {
        (activity as MainActivity).didTapFollowUser = true
    }
    /**
     * A null address returns without opening anything; onTapMobile below does the same for a null
     * number.
     */
    override fun onTapEmail(emailAddress: String?) {
        sendEmail(context, emailAddress ?: return)
    }
    override fun onTapMobile(phoneNumber: String?) {
        openDialer(context, phoneNumber ?: return)
    }
    /**
     * When checked, the translation is stored on the post and passed to the callback; when
     * unchecked, the stored translation is cleared and the callback gets the original writeup or
     * an empty string. On failure the callback is not called.
     */
    override fun onTapTranslate(
        text: String,
        target: String,
        isChecked: Boolean,
        post: Post,
        callback: (String) -> Unit
    ) {
        if (isChecked){
            calls.add(ApiManager.translate(text, target)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    post.translatedWriteup = it.result
                    callback(it.result)
                }, {
                    showError("Translation failed")
                }))
        }else{
            post.translatedWriteup = null
            callback(post.writeup.orEmpty())
        }


    }
    /**
     * Marks the tap in wasTapped and opens the improvement screen with both texts.
     */
    override fun onTapTranslationImprovement(originalText: String, translatedText: String) {
        wasTapped = true
        navigateSafely(
            findNavController(),
            UserFragmentDirections.userToTranslationImprovement(originalText, translatedText)
        )
    }
    override fun onCheckRates(card: Card) {

    }
}
