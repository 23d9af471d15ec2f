/*
 * Runs the app's single navigation host and keeps its shared chrome in step with the current
 * destination: the toolbar, the top tab strip, the bottom navigation, the create button popup and
 * the profile switch popup. onCreate wires everything once. It restores the signed-in user and
 * refreshes it from the server, registers a destination listener that recomputes visibility from
 * the id lists held as fields, and then routes launch extras and deep links. Tab taps go through
 * tabSelected, which reads currentTabNavType; loadTabLayout sets that value inside the destination
 * listener, so tabs act only after a tabbed destination has been shown. Every network call is
 * subscribed on the io scheduler, observed on the main thread and kept in calls, which onDestroy
 * clears.
 */
package travel.lemi.activities

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.onesignal.OneSignal
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.App
import travel.lemi.GlobalNavigationDirections
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.fragments.FeedFragmentDirections
import travel.lemi.fragments.HomeFragmentDirections
import travel.lemi.fragments.ListsFragmentDirections
import travel.lemi.fragments.MapFragmentDirections
import travel.lemi.fragments.MarketFragmentDirections
import travel.lemi.fragments.NotificationsFragmentDirections
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.Notification
import travel.lemi.models.Post
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FeatureFlagManager
import travel.lemi.util.Temple
import travel.lemi.util.hideKeyboard
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.util.rotateFab
import travel.lemi.util.setSelectTab
import travel.lemi.util.toPx
import travel.lemi.viewmodels.BookmarkViewModel
import travel.lemi.viewmodels.CompleteProfileViewModel
import travel.lemi.viewmodels.DiscoverViewModel
import travel.lemi.viewmodels.ListJustAddedViewModel
import travel.lemi.viewmodels.ListToBeDeletedViewModel
import travel.lemi.viewmodels.MapCityViewModel
import travel.lemi.viewmodels.MapFilterViewModel
import travel.lemi.viewmodels.MapSelectCityViewModel
import travel.lemi.viewmodels.UserViewModel

/**
 * Hosts the app's navigation graph together with the toolbar, the tab bar,
 * the bottom navigation and the create button popup.
 */
class MainActivity : AppCompatActivity(), MainActivityListener {
    /**
     * NAV_TAB_DISCOVER and NAV_TAB_INBOX are used both as indexes into the bottom navigation menu
     * and as child indexes into its item views, so they must match the menu order.
     */
    companion object {
        const val TAG = "MainActivity"

        const val NAV_TAB_DISCOVER = 1
        const val NAV_TAB_INBOX = 4

        /**
         * Names the tab position argument put into the Bundle that tabSelected passes to the
         * discover, login and register destinations.
         */
        const val TAB_POS_BUNDLE_KEY = "pos"
    }

    /**
     * Destinations for which onOptionsItemSelected skips navigateUp when the toolbar home button
     * is pressed.
     */
    private val fragmentsWithCustomBackBehavior: List<Int> = listOf(
        R.id.collaboratorsFragment,
        R.id.inviteCollaboratorsFragment,
        R.id.listSettingsFragment,
        R.id.listFragment,
        R.id.postFragment,
        R.id.productDetailsFragment,
        R.id.webNativeFragment,
        R.id.selectPlaceFragment,
        R.id.createPostDetailsFragment,
        R.id.createListFragment
    )
    /**
     * Destinations that show the bottom navigation and its bottomView backing. They also show the
     * create button, unless the user is a legacy business.
     */
    private val fragmentsWithBottomNav: List<Int> = listOf(
        R.id.discoverFragment, R.id.feedFragment, R.id.listsFragment, R.id.notificationsFragment,
        R.id.homeFragment, R.id.marketFragment, R.id.emptyFragment
    )
    /**
     * Destinations that keep the soft keyboard open on arrival; every other destination hides it
     * through the bottom navigation view.
     */
    private val fragmentsWhichShouldNotHideKeyboard: List<Int> = listOf(
        R.id.citySearchFragment, R.id.searchFragment, R.id.addToListFragment,
        R.id.commentsFragment
    )
    /**
     * Destinations whose toolbar navigation icon is cleared on arrival.
     */
    private val fragmentsWithoutBackButton: List<Int> = listOf(R.id.bookingFragment)
    /**
     * Destinations that show the two-tab strip. Which titles the tabs carry depends on which of
     * the discover, login and register groups below the id belongs to.
     */
    private val fragmentsWithTab: List<Int> = listOf(
        R.id.discoverFragment, R.id.feedFragment, R.id.listsFragment,
        R.id.loginFragment, R.id.loginEmailFragment, R.id.loginPhoneFragment,
        R.id.registerFragment, R.id.registerEmailFragment, R.id.registerPhoneFragment
    )
    /**
     * Destinations that switch the window to adjust-resize so the keyboard shrinks the layout; all
     * other destinations use adjust-pan.
     */
    private val fragmentsWithAdjustResize: List<Int> = listOf(
        R.id.commentsFragment, R.id.pinFragment, R.id.newNumberPinFragment,
        R.id.forgotPasswordFragment, R.id.forgotPhonePasswordFragment, R.id.setPasswordFragment,
        R.id.editPhoneNumberFragment, R.id.createPostDetailsFragment
    )
    /**
     * These three groups pick the TabConfig passed to loadTabLayout. A destination in none of them
     * sets currentTabNavType to NONE, which turns tab taps into no-ops.
     */
    private val fragmentWithDiscoverNav: List<Int> =
        listOf(R.id.discoverFragment, R.id.feedFragment, R.id.listsFragment)
    /**
     * Destinations for which the tab app bar is expanded, with animation, on arrival.
     */
    private val fragmentWithExpandedAppbar: List<Int> =
        listOf(R.id.discoverFragment, R.id.notificationsFragment)
    private val fragmentWithLogin: List<Int> =
        listOf(R.id.loginFragment, R.id.loginEmailFragment, R.id.loginPhoneFragment)
    private val fragmentWithRegister: List<Int> =
        listOf(R.id.registerFragment, R.id.registerPhoneFragment, R.id.registerEmailFragment)

    /**
     * Destinations that show rl_toolbar and let the collapsing toolbar scroll away and re-enter;
     * the disabled list below sets it to snap only. A destination in neither list keeps whatever
     * scroll flags the previous destination left.
     */
    private val fragmentsWithCollapseToolbarEnabled = listOf(
        R.id.discoverFragment,
        R.id.feedFragment,
        R.id.listsFragment,
        R.id.notificationsFragment
    )
    private val fragmentsWithCollapseToolbarDisabled = listOf(
        R.id.loginFragment,
        R.id.loginEmailFragment,
        R.id.loginPhoneFragment,
        R.id.registerFragment,
        R.id.registerEmailFragment,
        R.id.registerPhoneFragment,
        R.id.walletFragment,
        R.id.loyaltyCardsFragment,
        R.id.purchasedCouponsListFragment,
        R.id.gemsFragment
    )
    /**
     * Destinations with no divider under the toolbar and zero app bar elevation. All other
     * destinations get the divider and an elevation of toPx(2, this).
     */
    private val fragmentsWithOutToolBarNudge: List<Int> = listOf(
        R.id.discoverFragment,
        R.id.feedFragment,
        R.id.listsFragment,
        R.id.notificationsFragment,
        R.id.loginFragment,
        R.id.loginEmailFragment,
        R.id.loginPhoneFragment,
        R.id.registerFragment,
        R.id.registerEmailFragment,
        R.id.registerPhoneFragment,
        R.id.registerCredentialsFragment,
        R.id.completeProfileFragment,
        R.id.forgotPhonePasswordFragment,
        R.id.forgotPasswordFragment,
        R.id.pinFragment,
        R.id.setPasswordFragment,
        R.id.loyaltyTierBenefitsFragment
    )

    /**
     * Destinations that hide the toolbar. It is assigned in onCreate before the destination
     * listener is registered, because that listener reads it and a lateinit read before assignment
     * throws.
     */
    private lateinit var fragmentsWithoutTopNav: List<Int>

    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Whether the create button is rotated open, as last returned by rotateFab. The overlay, the
     * popup and the bottom navigation elevation are set to follow it.
     */
    private var isRotate = false
    var didModifyList = false
    /**
     * Set to true when the city dropdown opens city search from the map destination; nothing in
     * this class sets it back to false.
     */
    var hasTappedCitySearch = false
    var didTapFollowUser = false

    /**
     * Holds every subscription started here so that onDestroy can drop them all together.
     */
    private val calls = CompositeDisposable()

    var fusedLocationClient: FusedLocationProviderClient? = null
    var mLocation: Location? = null

    /**
     * The personal side of a universal account. It stays null until fetchPersonalAspectProfile
     * succeeds, and refreshUniversalPopup re-reads it from Auth only once it is set.
     */
    var mePersonal: User? = null
    /**
     * The signed-in user as Auth stores it, re-read on navigation, on profile refresh and after
     * the server fetch.
     */
    var me: User? = null

    /**
     * Cached lists that list() replaces with the stored user's collections whenever those are
     * non-null.
     */
    var lists: List<LemiList> = emptyList()
    /**
     * Holds a list marked for deletion; the destination listener deletes it and clears the model
     * on the next navigation.
     */
    private val listToBeDeletedModel: ListToBeDeletedViewModel by lazy {
        ViewModelProvider(this).get(
            ListToBeDeletedViewModel::class.java
        )
    }

    /**
     * Which tab set is showing. tabSelected and selectedTabLayoutChanges return early while it is
     * NONE.
     */
    private var currentTabNavType: TabConfig = TabConfig.NONE

    /**
     * Receives the next list that createList creates, and is set back to null after that one use.
     */
    var listener: LemiListCreated? = null

    /**
     * NONE means no tab set is active. The other three values choose the tab titles in
     * loadTabLayout and the destination that tabSelected navigates to.
     */
    private enum class TabConfig {
        NONE,
        DISCOVER,
        LOGIN,
        REGISTER
    }

    /**
     * Sets the support toolbar's title. A null-pointer exception raised while doing so is printed
     * instead of thrown.
     */
    override fun updateTitle(title: String) {
        Log.e("title", title)
        try {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = title
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the city name into the toolbar's accessory text view, the same view that
     * setupCityDropdown makes clickable.
     */
    override fun updateCity(city: String) {
        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.titleAccessoryButton).text =
            city
    }

    /**
     * True for a business account that is not universal. Such users get no create button, no
     * emptyFragment menu item and the alternate badge text view. A null me counts as not legacy.
     */
    private fun isLegacyBusiness(): Boolean =
        me?.isBusiness() == true && me?.isUniversal() != true

    /**
     * GONE rather than INVISIBLE, so the hidden accessory text also gives up its space in the
     * toolbar.
     */
    fun showCityDropdown(isTrue: Boolean) {
        val visibility = if (isTrue) View.VISIBLE else View.GONE
        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.titleAccessoryButton).visibility =
            visibility
    }

    /**
     * The order of steps matters here: fragmentsWithoutTopNav and the action bar must be set
     * before the destination listener is registered, and the tabs are added after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Each push shown while the app is in the foreground triggers a fresh unread count for the
        // inbox badge.
        OneSignal.setNotificationWillShowInForegroundHandler {
            refreshUnreadsFromServer()
        }
        // A null tint list lets the menu icons keep their own drawable colors instead of the
        // default state tint.
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setItemIconTintList(null)

        fragmentsWithoutTopNav = listOf(
            R.id.welcomeFragment,
            R.id.tutorialListsNameFragment,
            R.id.tutorialListsPrivacyFragment,
            R.id.dealFragment,
            R.id.homeFragment,
            R.id.invitationFragment,
            R.id.locationAccessFragment,
            R.id.locationSettingsFragment,
            R.id.qrCodeFragment,
            R.id.marketFragment,
            R.id.emptyFragment,
            R.id.listFragment,
            R.id.mapViewFragment,
            R.id.postFragment,
            R.id.productDetailsFragment,
            R.id.webNativeFragment,
            R.id.groupFragment,
            R.id.selectPlaceFragment,
            R.id.createPostDetailsFragment,
            R.id.createListFragment,
            R.id.profileFragment,
            R.id.userFragment
        )

        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // A stored token means a signed-in session. The start destination is popped, feature flags
        // are requested, the main graph is opened, and the cached user is loaded and then
        // refreshed from the server.
        val token = Auth.getToken(this)

        if (token != null) {
            navController.popBackStack()
            FeatureFlagManager.requestFeatureFlags(token, this)

            navController.navigateSafely(R.id.main)

            me = Auth.user(App.context)
            // Tags the push subscription with the username, and only when the cached user has one.
            me?.username?.let { OneSignal.sendTag("user_name", me?.username) }

            // Offline, the user sees a toast and keeps the cached profile; nothing here retries
            // later.
            if (!isConnected(this)) {
                val message = this.resources.getString(R.string.error_no_internet)

                Toast.makeText(App.context, message, Toast.LENGTH_LONG).show()
            } else {
                val disposable = ApiManager
                    .getMe(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // The server profile replaces the stored lists and the stored user
                            // before me is re-read, so the popup names and avatars then reflect
                            // server data.
                            Auth.setLists(it.collections ?: emptyList())
                            Auth.updateUserMain(this, it)
                            me = Auth.user(App.context)

                            refreshUniversalPopup()

                            // Only universal accounts have a personal side, so only they trigger
                            // the second fetch.
                            if (me?.isUniversal() == true) {
                                fetchPersonalAspectProfile()
                            }
                        },
                        {
                            ExceptionUtil.handleError(it)
                        }
                    )

                // Kept in calls so that onDestroy disposes the request if the activity goes away
                // first.
                calls.add(disposable)
            }
        }

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration =
            AppBarConfiguration.Builder(
                R.id.searchFragment,
                R.id.discoverFragment,
                R.id.feedFragment,
                R.id.listsFragment,
                R.id.homeFragment,
                R.id.notificationsFragment,
                R.id.welcomeFragment
            ).build()

        setSupportActionBar(findViewById(R.id.toolbar))

        // Tints the overflow menu icon with space900 using SRC_ATOP, which keeps the icon's shape
        // but replaces its color.
        findViewById<Toolbar>(R.id.toolbar).overflowIcon?.setColorFilter(
            ContextCompat.getColor(this, R.color.space900),
            PorterDuff.Mode.SRC_ATOP
        )

        // Ties the toolbar title and up button to the graph, treating the ids above as top level
        // so they show no up arrow. The bottom navigation then both drives destination changes and
        // follows them.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        NavigationUI.setupWithNavController(
            findViewById<BottomNavigationView>(R.id.bottomNavigation),
            navController
        )

        // Runs on every destination change and resets all of the shared chrome from the id lists.
        // Any view state set elsewhere therefore lasts only until the next navigation.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            me = Auth.user(App.context)

            findViewById<TextView>(R.id.tvtitle).text = destination.label
            // Hidden for legacy business users; me was re-read just above, so a login or account
            // switch takes effect on the next navigation.
            findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.findItem(R.id.emptyFragment)
                .isVisible = !isLegacyBusiness()
            setSelectTab(true)

            // Any navigation closes the create popup: the button rotates back, the overlay and
            // popup are hidden and the bottom navigation elevation returns to 180. The universal
            // popup is closed as well.
            isRotate = findViewById<FloatingActionButton>(R.id.fabCreate).rotateFab(false)
            findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility = View.GONE
            findViewById<View>(R.id.rlpopup).visibility = View.GONE
            hideUniversalPopupIfNeeded()
            findViewById<BottomNavigationView>(R.id.bottomNavigation).elevation = 180f

            findViewById<View>(R.id.divider_nudge_toolbar).visibility =
                if (fragmentsWithOutToolBarNudge.contains(destination.id)) View.GONE else View.VISIBLE

            findViewById<TabLayout>(R.id.tabs_main).visibility =
                if (fragmentsWithTab.contains(destination.id)) View.VISIBLE else View.GONE
            findViewById<Toolbar>(R.id.toolbar).findViewById<RelativeLayout>(R.id.rl_toolbar).visibility =
                if (fragmentsWithCollapseToolbarEnabled.contains(destination.id)) View.VISIBLE else View.GONE
            findViewById<BottomNavigationView>(R.id.bottomNavigation).visibility =
                if (fragmentsWithBottomNav.contains(destination.id)) View.VISIBLE else View.GONE
            findViewById<View>(R.id.bottomView).visibility =
                if (fragmentsWithBottomNav.contains(destination.id)) View.VISIBLE else View.GONE
            // Shown only when both conditions hold. Example: a legacy business user on
            // feedFragment gets no button, and a personal user on walletFragment gets none either.
            findViewById<FloatingActionButton>(R.id.fabCreate).visibility =
                if (!isLegacyBusiness() && fragmentsWithBottomNav.contains(destination.id)) View.VISIBLE else View.GONE

            // Toolbar visibility is set separately from rl_toolbar inside it, so the whole toolbar
            // can be hidden while the collapsing rules still apply.
            findViewById<Toolbar>(R.id.toolbar).visibility =
                if (fragmentsWithoutTopNav.contains(destination.id)) View.GONE else View.VISIBLE

            if (!fragmentsWhichShouldNotHideKeyboard.contains(destination.id)) {
                findViewById<BottomNavigationView>(R.id.bottomNavigation).hideKeyboard()
            }

            if (fragmentsWithoutBackButton.contains(destination.id)) {
                findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
            }

            if (fragmentWithExpandedAppbar.contains(destination.id)) {
                findViewById<AppBarLayout>(R.id.id_tabs).setExpanded(true, true)
            }

            // A list queued in listToBeDeletedModel is deleted on the next navigation, and the
            // queue is then cleared so the same list is not deleted again.
            val selectedList = listToBeDeletedModel.selected.value
            if (selectedList != null) {
                deleteList(selectedList)
                listToBeDeletedModel.clear()
            }

            findViewById<AppBarLayout>(R.id.appbar).elevation =
                if (fragmentsWithOutToolBarNudge.contains(destination.id)) 0f else toPx(2, this).toFloat()

            // Set on every change so that a destination never inherits the soft input mode of the
            // previous one.
            if (fragmentsWithAdjustResize.contains(destination.id)) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }

            // Example: arriving at feedFragment loads the DISCOVER tabs, loginEmailFragment loads
            // LOGIN, and walletFragment resets the type to NONE without touching the tab views.
            if (fragmentWithDiscoverNav.contains(destination.id)) {
                loadTabLayout(TabConfig.DISCOVER)
            } else if (fragmentWithLogin.contains(destination.id)) {
                loadTabLayout(TabConfig.LOGIN)
            } else if (fragmentWithRegister.contains(destination.id)) {
                loadTabLayout(TabConfig.REGISTER)
            } else {
                currentTabNavType = TabConfig.NONE
            }

            // Both checks run in turn; an id found in neither list leaves the current scroll flags
            // in place.
            if (fragmentsWithCollapseToolbarEnabled.contains(destination.id)) {
                setCollapsingToolbarLayoutScrollEnabled(true)
            }
            if (fragmentsWithCollapseToolbarDisabled.contains(destination.id)) {
                setCollapsingToolbarLayoutScrollEnabled(false)
            }
        }

        // Two tabs, each showing a custom layout instead of the default tab text
        findViewById<TabLayout>(R.id.tabs_main).addTab(findViewById<TabLayout>(R.id.tabs_main).newTab())
        findViewById<TabLayout>(R.id.tabs_main).addTab(findViewById<TabLayout>(R.id.tabs_main).newTab())

        // Both tabs inflate tab_layout, whose rlHeader, tvTabTitle and img_dots views the tab
        // helpers below look up by id.
        findViewById<TabLayout>(R.id.tabs_main).getTabAt(0)?.setCustomView(R.layout.tab_layout)
        findViewById<TabLayout>(R.id.tabs_main).getTabAt(1)?.setCustomView(R.layout.tab_layout)

        // Reselection is handled like selection, so tapping the current tab navigates again with
        // the same position.
        findViewById<TabLayout>(R.id.tabs_main).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tabSelected(tab, navController)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabSelected(tab, navController)
            }
        })

        setupCityDropdown()

        // Draws the badge at once with the current counts, then requests notifications to update
        // it.
        this.refreshUnreadsFromServer()
        // Search opens only from the lists, feed and notifications destinations, each through its
        // own generated action; on any other destination the tap does nothing.
        findViewById<ImageButton>(R.id.search).setOnClickListener {
            when (navController.currentDestination?.id) {
                R.id.listsFragment -> navController.navigateSafely(ListsFragmentDirections.listsToSearch())
                R.id.feedFragment -> navController.navigateSafely(FeedFragmentDirections.feedToSearch())
                R.id.notificationsFragment -> navController.navigateSafely(NotificationsFragmentDirections.notificationsToSearch())
            }
        }

        findViewById<ImageView>(R.id.topBarProfileBtn).setOnClickListener {
            profileButtonTapped()
        }

        // Launch extras are checked in order and the first match wins. welcome and challenge both
        // open notifications and uncheck the inbox item, gift_coupon opens purchased coupons, and
        // wallet opens the wallet. Each of these returns from onCreate at once.
        val extras: Bundle? = intent.extras
        if (extras != null && extras.containsKey("welcome")) {
            navController.navigateSafely(HomeFragmentDirections.homeToNotifications())
            selectBottomNavigation(NAV_TAB_INBOX)
            return
        }

        if (extras != null && extras.containsKey("challenge")) {
            navController.navigateSafely(HomeFragmentDirections.homeToNotifications())
            selectBottomNavigation(NAV_TAB_INBOX)
            return
        }

        if (extras != null && extras.containsKey("gift_coupon")) {
            navController.navigateSafely(HomeFragmentDirections.homeToPurchasedCouponsList())
            return
        }
        if (extras != null && extras.containsKey("wallet")) {
            navController.navigateSafely(HomeFragmentDirections.homeToWallet())
            return
        }

        // Deep linking
        if (extras != null && extras.containsKey("type")) {
            // The type extra is cast to LinkType, and each link kind reads its own extras and
            // navigates with a homeFragment action.
            when ((extras.getSerializable("type") as LinkType)) {
                LinkType.LIST -> {
                    val listId = extras.getString("id")
                    val showComments = extras.getBoolean("comments", false)
                    val iisAuthorized = extras.getBoolean("isAccessible", true)

                    // A list id takes priority over comments: with an id and access, the list
                    // opens. Only when there is no id, comments were requested and access is
                    // allowed does the comments screen open for the parcelled list. Access
                    // defaults to true when the extra is absent.
                    if (listId != null && iisAuthorized) {
                        navController.navigateSafely(HomeFragmentDirections.homeToList(listId, null, false, null, null))
                    } else if (showComments && iisAuthorized) {
                        val list: LemiList? = extras.getParcelable("listForComment")
                        list?.let {
                            navController.navigateSafely(HomeFragmentDirections.homeToComments(list.title, list._id, null))
                        }
                    }
                }

                LinkType.POST -> {
                    val post: Post? = extras.getParcelable("post")
                    if (post != null) {
                        navController.navigateSafely(HomeFragmentDirections.homeToPost(post, null))
                    }
                }

                LinkType.CARD -> {
                    val card: Card? = extras.getParcelable("card")
                    navController.navigateSafely(HomeFragmentDirections.homeToPost(null, card, null, false))
                }

                LinkType.STORY -> {
                    val user: User? = extras.getParcelable("user")
                    navController.navigateSafely(HomeFragmentDirections.homeToReadMoreStory(user))
                }

                LinkType.USER -> {
                    val username = extras.getString("username")
                    if (username != null) {
                        // Auth.isMe decides whether the username belongs to someone else, to the
                        // business profile or to the personal profile of the signed-in user; any
                        // other result does nothing.
                        when (Auth.isMe(App.context, username)) {
                            Identity.NOT_ME -> navController.navigateSafely(
                                HomeFragmentDirections.homeToUser(
                                    username
                                )
                            )

                            Identity.IS_ME -> navController.navigateSafely(
                                HomeFragmentDirections.homeToProfile(
                                    false
                                )
                            )

                            Identity.IS_ME_PERSONAL -> navController.navigateSafely(
                                HomeFragmentDirections.homeToProfile(
                                    true
                                )
                            )

                            else -> {}

                        }
                    }
                }

                LinkType.PRODUCT -> {
                    val productId = extras.getString("id")
                    if (productId != null) {
                        navController.navigateSafely(HomeFragmentDirections.homeToProductDetails(productId))
                    }
                }

                LinkType.UNKNOWN -> {
                    // Unknown links that carry a url extra open in the in-app web screen, with the
                    // path appended to a fixed site prefix.
                    val url = extras.getString("url")
                    if (url != null) {
                        val fullURL = "https://app.example/${url}"
                        navController.navigateSafely(GlobalNavigationDirections.globalWeb(fullURL))
                    }
                }

                else -> {}
            }
        }



        // Toggles the create popup. rotateFab returns the new rotated state, which shows or hides
        // the overlay and popup and sets the bottom navigation elevation to 0 while open and to
        // 180 when closed.
        findViewById<FloatingActionButton>(R.id.fabCreate).setOnClickListener {
            isRotate = it.rotateFab(!isRotate)
            findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility =
                if (isRotate) View.VISIBLE else View.GONE
            findViewById<View>(R.id.rlpopup).visibility = if (isRotate) View.VISIBLE else View.GONE
            findViewById<BottomNavigationView>(R.id.bottomNavigation).elevation =
                if (isRotate) 0f else 180f
        }

        // Tapping the overlay closes the popup with the same steps the destination listener uses.
        findViewById<RelativeLayout>(R.id.rlOverlayBackground).setOnClickListener {
            isRotate = findViewById<FloatingActionButton>(R.id.fabCreate).rotateFab(false)
            findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility = View.GONE
            findViewById<View>(R.id.rlpopup).visibility = View.GONE
            findViewById<BottomNavigationView>(R.id.bottomNavigation).elevation = 180f
        }

        // Tapping the dimmed background behind the profile switch popup closes it.
        findViewById<RelativeLayout>(R.id.universal_popup_bg).setOnClickListener {
            hideUniversalPopupIfNeeded()
        }

        // The business button passes false and the personal button passes true as the
        // isUniversalPersonal profile argument; each then closes the popup.
        findViewById<Button>(R.id.btn_universal_popup_business).setOnClickListener {
            goProfile(false)
            hideUniversalPopupIfNeeded()
        }

        findViewById<Button>(R.id.btn_universal_popup_personal).setOnClickListener {
            goProfile(true)
            hideUniversalPopupIfNeeded()
        }

        // Both create options close the popup first, then fetch the user before opening place
        // selection with the matching genre value.
        findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener {
            isRotate = findViewById<FloatingActionButton>(R.id.fabCreate).rotateFab(false)
            findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility = View.GONE
            findViewById<View>(R.id.rlpopup).visibility = View.GONE
            findViewById<BottomNavigationView>(R.id.bottomNavigation).elevation = 180f

            getUserData(Genre.RECOMMENDATION.value)
        }

        findViewById<LinearLayout>(R.id.ll_addWishlist).setOnClickListener {
            isRotate = findViewById<FloatingActionButton>(R.id.fabCreate).rotateFab(false)
            findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility = View.GONE
            findViewById<View>(R.id.rlpopup).visibility = View.GONE
            findViewById<BottomNavigationView>(R.id.bottomNavigation).elevation = 180f

            getUserData(Genre.WISHLIST.value)
        }
    }

    /**
     * Hides the popup and its background together so a background is never left showing without
     * the popup.
     */
    private fun hideUniversalPopupIfNeeded() {
        findViewById<View>(R.id.universal_popup).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.universal_popup_bg).visibility = View.GONE
    }

    /**
     * Loads the personal side of a universal account, stores it and the returned lists in Auth,
     * and refreshes the popup. Without a token it returns at once.
     */
    private fun fetchPersonalAspectProfile() {
        val token = Auth.getToken(this)
        if (token == null) return

        val disposable = ApiManager
            .getMePersonal(true, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Auth.setLists(it.collections ?: emptyList())
                    Auth.updateUserUniversalPersonal(this, it)
                    mePersonal = Auth.userPersonal(App.context)
                    refreshUniversalPopup()
                },
                {
                    ExceptionUtil.handleError(it)
                }
            )

        calls.add(disposable)
    }

    /**
     * Re-reads both users from Auth and fills in the popup's names and avatars at size 120. Until
     * the personal fetch succeeds, mePersonal stays null, so the personal name and avatar are
     * given null.
     */
    override fun refreshUniversalPopup() {
        me = Auth.user(this)
        mePersonal = if (mePersonal != null) Auth.userPersonal(this) else mePersonal

        findViewById<TextView>(R.id.tv_name_personal).text = mePersonal?.usernameat()
        findViewById<TextView>(R.id.tv_name_business).text = me?.usernameat()

        Temple.loadAvatar(findViewById(R.id.avatar_personal), mePersonal?.picture, this, 120)
        Temple.loadAvatar(findViewById(R.id.avatar_business), me?.picture, this, 120)
    }

    /**
     * Universal accounts toggle the profile switch popup and set its background to match, raising
     * the popup above its siblings. Other accounts open the business profile directly.
     */
    override fun profileButtonTapped() {
        val isUniversal = Auth
            .user(this)
            ?.isUniversal() ?: false

        if (isUniversal) {
            findViewById<View>(R.id.universal_popup).visibility =
                if (findViewById<View>(R.id.universal_popup).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            findViewById<View>(R.id.universal_popup).bringToFront()
            findViewById<RelativeLayout>(R.id.universal_popup_bg).visibility =
                if (findViewById<View>(R.id.universal_popup).visibility != View.VISIBLE) View.GONE else View.VISIBLE
        } else {
            goProfile(false)
        }
    }

    /**
     * The profile opens only from the five bottom navigation roots, each through its own generated
     * action; from any other destination this does nothing.
     */
    private fun goProfile(isUniversalPersonal: Boolean) {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        when (navController.currentDestination?.id) {
            R.id.homeFragment -> navController.navigateSafely(
                HomeFragmentDirections.homeToProfile(
                    isUniversalPersonal
                )
            )

            R.id.listsFragment -> navController.navigateSafely(
                ListsFragmentDirections.listsToProfile(
                    isUniversalPersonal
                )
            )

            R.id.marketFragment -> navController.navigateSafely(
                MarketFragmentDirections.marketToProfile(
                    isUniversalPersonal
                )
            )

            R.id.feedFragment -> navController.navigateSafely(
                FeedFragmentDirections.feedToProfile(
                    isUniversalPersonal
                )
            )

            R.id.notificationsFragment -> navController.navigateSafely(
                NotificationsFragmentDirections.notificationsToProfile(
                    isUniversalPersonal
                )
            )
        }
    }

    /**
     * The fetched user is not read; a successful request just leads on to navigation. The current
     * destination is checked when the response arrives, not when the option was tapped, and type
     * is passed as the genre for place selection.
     */
    private fun getUserData(type: String) {
        val token = Auth.getToken(App.context) ?: return
        val isUniversal = Auth.user(App.context)?.isUniversal() ?: false

        val disposable = ApiManager
            .getMePersonal(isUniversal, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
                    when (navController.currentDestination?.id) {
                        R.id.homeFragment ->
                            navController.navigateSafely(
                                HomeFragmentDirections.homeToSelectPlace(
                                    type
                                )
                            )

                        R.id.listsFragment ->
                            navController.navigateSafely(
                                ListsFragmentDirections.listsToSelectPlace(
                                    type
                                )
                            )

                        R.id.feedFragment ->
                            navController.navigateSafely(
                                FeedFragmentDirections.feedToSelectPlace(
                                    type
                                )
                            )

                        R.id.marketFragment ->
                            navController.navigateSafely(
                                MarketFragmentDirections.marketToSelectPlace(
                                    type
                                )
                            )

                        R.id.notificationsFragment ->
                            navController.navigateSafely(
                                NotificationsFragmentDirections.notificationsToSelectPlace(
                                    type
                                )
                            )
                    }
                },
                {
                    ExceptionUtil.handleError(it)
                }
            )

        calls.add(disposable)
    }

    /**
     * Enables or disables the second tab and the bottom navigation item at index 4 together; index
     * 4 is the same index as NAV_TAB_INBOX.
     */
    fun enableTab(istrue: Boolean) {
        findViewById<TabLayout>(R.id.tabs_main).getTabAt(1)?.view?.isEnabled = istrue
        findViewById<TabLayout>(R.id.tabs_main).getTabAt(1)?.view?.isClickable = istrue
        findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.getItem(4).isEnabled =
            istrue
    }

    /**
     * Keeps the previous lists when the stored user or its collections are null.
     */
    fun list() {
        this.lists = Auth.user(this)?.collections ?: this.lists
    }

    /**
     * Example: 3 notifications, 2 individual messages and 1 group message give a badge of 6.
     */
    private val badgeNumber: Int
        get() = totalNumberNotifications + totalNumberIndividualMessages + totalNumberGroupMessages

    private val messagesNumber: Int
        get() = totalNumberIndividualMessages + totalNumberGroupMessages

    private var totalNumberIndividualMessages = 0
    private var totalNumberGroupMessages = 0
    private var totalNumberNotifications = 0


    /**
     * The badge last attached to the inbox item, kept so the next refresh can remove it before
     * adding a new one.
     */
    private var transientBadgeView: View? = null

    /**
     * Rebuilds the inbox badge on every call: it inflates a new badge, removes the old one and
     * attaches the new one only when the total is above zero, so a zero total leaves the item with
     * no badge.
     */
    private fun refreshDotInBottomBar() {
        val badge = badgeNumber

        Log.d(
            TAG,
            "n ${totalNumberNotifications}, i ${totalNumberIndividualMessages}, g ${totalNumberGroupMessages}"
        )

        // Walks the bottom navigation's view tree: child 0 is the menu view, and its child at
        // NAV_TAB_INBOX is the inbox item view.
        val bnv =
            findViewById<BottomNavigationView>(R.id.bottomNavigation).getChildAt(0) as BottomNavigationMenuView
        val itemView =
            bnv.getChildAt(NAV_TAB_INBOX) as BottomNavigationItemView

        val badgeView = LayoutInflater.from(App.context)
            .inflate(R.layout.layout_badge, bnv, false)
        this.transientBadgeView?.let { itemView.removeView(it) }

        this.transientBadgeView = badgeView

        // Legacy business users get badge_text and everyone else gets badge_text_view; whichever
        // of the two is not chosen is hidden.
        val count: TextView? =
            if (!isLegacyBusiness()) {

                badgeView.findViewById<TextView>(R.id.badge_text_view).also {
                    badgeView.findViewById<View>(R.id.badge_text).visibility = View.GONE
                }
            } else {
                badgeView.findViewById<TextView>(R.id.badge_text).also {
                    badgeView.findViewById<View>(R.id.badge_text_view).visibility = View.GONE
                }
            }

        if ((badge) > 0) {
            // Example: 7 shows 7, 98 shows 98, and 99 or more shows 99+.
            val text = if (badge < 99) "${badge}" else "99+"
            count?.text = text
            itemView.addView(badgeView)
        }

        Log.e("count", "${badge}")
    }

    /**
     * Styles the tapped tab first, then acts on the tab set. DISCOVER stores the position,
     * re-enables the second tab and navigates to discoverFragment with the position. LOGIN and
     * REGISTER pop their email and phone screens and reopen the parent with the position. NONE
     * stops after the styling step.
     */
    private fun tabSelected(tab: TabLayout.Tab?, navController: NavController) {
        if (tab != null) {
            selectedTabLayoutChanges(tab.position)
        }

        when (currentTabNavType) {
            TabConfig.NONE -> return
            TabConfig.DISCOVER -> {
                tab?.let { discoverViewModel.setTabPosition(it.position) }
                enableTab(true)
                val args = Bundle()
                if (tab != null) {
                    args.putInt(TAB_POS_BUNDLE_KEY, tab.position)
                }

                navController.navigateSafely(
                    R.id.discoverFragment, args = args,
                    navOptions = null
                )

                if (tab?.position == 0) {
                    showCityDropdown(false)
                } else if (tab?.position == 1) {
                    showCityDropdown(false)
                }
            }

            TabConfig.LOGIN -> {
                val args = Bundle()
                if (tab != null) {
                    args.putInt(TAB_POS_BUNDLE_KEY, tab.position)
                }

                // Pops the email and phone screens inclusively, along with anything above them,
                // before loginFragment is opened again with the tab position.
                navController.popBackStack(R.id.loginEmailFragment, true)
                navController.popBackStack(R.id.loginPhoneFragment, true)
                navController.navigateSafely(
                    R.id.loginFragment, args = args,
                    navOptions = null
                )
            }

            TabConfig.REGISTER -> {
                val args = Bundle()
                if (tab != null) {
                    args.putInt(TAB_POS_BUNDLE_KEY, tab.position)
                }

                navController.popBackStack(R.id.registerEmailFragment, true)
                navController.popBackStack(R.id.registerPhoneFragment, true)
                navController.navigateSafely(
                    R.id.registerFragment, args = args,
                    navOptions = null
                )
            }
        }
    }

    /**
     * The tab helpers return null when a tab or its custom view is missing, and every caller uses
     * safe calls, so a missing tab makes them do nothing.
     */
    private fun getTab1(): View? {
        return findViewById<TabLayout>(R.id.tabs_main).getTabAt(0)?.customView
    }

    private fun getTab2(): View? {
        return findViewById<TabLayout>(R.id.tabs_main).getTabAt(1)?.customView
    }

    private fun getTab1Header(): RelativeLayout? {
        return getTab1()?.findViewById(R.id.rlHeader)
    }

    private fun getTab2Header(): RelativeLayout? {
        return getTab2()?.findViewById(R.id.rlHeader)
    }

    private fun getTab1Title(): TextView? {
        return getTab1()?.findViewById(R.id.tvTabTitle)
    }

    private fun getTab2Title(): TextView? {
        return getTab2()?.findViewById(R.id.tvTabTitle)
    }

    private fun setTabTitles(t1: String, t2: String) {
        getTab1Title()?.text = t1
        getTab2Title()?.text = t2
    }

    /**
     * Records the tab set, raises the tab strip above its siblings and sets the two titles: posts
     * and lists for DISCOVER, email and phone for LOGIN and REGISTER. Both of these cases also
     * clear the dots.
     */
    private fun loadTabLayout(navType: TabConfig) {
        currentTabNavType = navType

        findViewById<TabLayout>(R.id.tabs_main).bringToFront()

        Log.e("navType", navType.toString())

        when (navType) {
            TabConfig.NONE -> {}
            TabConfig.DISCOVER -> {
                setTabTitles(getString(R.string.posts), getString(R.string.lists))
                setTabDots(null, null)
            }

            TabConfig.LOGIN, TabConfig.REGISTER -> {
                setTabTitles(getString(R.string.email), getString(R.string.phone))
                setTabDots(null, null)
            }
        }
    }

    /**
     * A dot is shown only when its text is non-null and it is not forced hidden; passing null for
     * both, as loadTabLayout does, hides both dots.
     */
    private fun setTabDots(
        t1: String?,
        t2: String?,
        hideFirstDot: Boolean = false,
        hideSecondDot: Boolean = false
    ) {
        val first = getTab1()?.findViewById<TextView>(R.id.img_dots)
        val second = getTab2()?.findViewById<TextView>(R.id.img_dots)

        first?.visibility = if (t1 != null && !hideFirstDot) View.VISIBLE else View.GONE
        second?.visibility = if (t2 != null && !hideSecondDot) View.VISIBLE else View.GONE

        first?.text = t1
        second?.text = t2
    }

    /**
     * Gives the selected tab the dark rounded background and a white title, and gives the other
     * tab a white background and a space1000 title. Any position other than 0 counts as the second
     * tab.
     */
    private fun selectedTabLayoutChanges(position: Int) {
        getTab1()?.findViewById<TextView>(R.id.img_dots)
        getTab2()?.findViewById<TextView>(R.id.img_dots)

        when (currentTabNavType) {
            TabConfig.NONE -> return
            else -> {}
        }

        val color = ContextCompat.getColor(this, android.R.color.white)
        val selectedBg =
            ContextCompat.getDrawable(this, R.drawable.round_dark_blue_background)
        val unselected = ContextCompat.getColor(this, R.color.space1000)

        if (position == 0) {
            getTab1Header()?.background = selectedBg
            getTab2Header()?.setBackgroundColor(color)
            getTab1Title()?.setTextColor(color)
            getTab2Title()?.setTextColor(unselected)
        } else {
            getTab1Header()?.setBackgroundColor(color)
            getTab2Header()?.background = selectedBg
            getTab1Title()?.setTextColor(unselected)
            getTab2Title()?.setTextColor(color)
        }
    }

    /**
     * Moves the tab indicator without selecting a tab, so tabSelected does not run. The styling is
     * applied here instead, and in DISCOVER the bottom navigation item, the view model position
     * and the second tab are updated as well.
     */
    fun setSelectedTabPosition(position: Int) {
        try {
            findViewById<TabLayout>(R.id.tabs_main).setScrollPosition(
                position,
                0f,
                true
            )
        } catch (er: NullPointerException) {
            er.printStackTrace()
        }

        selectedTabLayoutChanges(position)

        if (currentTabNavType == TabConfig.DISCOVER) {
            selectBottomNavigation(NAV_TAB_DISCOVER)
            discoverViewModel.setTabPosition(position)
            enableTab(true)
        }
    }

    /**
     * Sets the menu item at position to unchecked.
     */
    fun selectBottomNavigation(position: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.getItem(position).isChecked =
            false
    }

    /**
     * Redraws the badge with the current counts before the request. On success the notification
     * count is recomputed; on failure it drops to 0 and the badge is redrawn. Without a token,
     * only the first redraw happens.
     */
    fun refreshUnreadsFromServer() {
        this.refreshDotInBottomBar()
        val token = Auth.getToken(App.context)
        token?.let {
            this.calls.add(ApiManager.getNotifications(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ notifications ->
                    this.parseNotificationsList(notifications)

                }, {
                    totalNumberNotifications = 0
                    refreshDotInBottomBar()
                }))
        }
    }

    /**
     * Counts notifications created strictly after the stored notification time, compared in
     * milliseconds. Example: with a stored time of 1000 and notifications at 900, 1000 and 1500,
     * the count is 1.
     */
    fun parseNotificationsList(notifications: List<Notification>) {
        val notificationTime = Auth.getNotificationTime(App.context)

        Log.d(TAG, "Showing any notifications created after ${notificationTime}")
        totalNumberNotifications = notifications.count({ it.created.time > notificationTime })

        notifications
            .filter { it.created.time > notificationTime }
            .forEach { Log.d(TAG, "${it.text} ${it.created}") }

        this.refreshDotInBottomBar()
    }

    /**
     * Clearing disposes every pending call, so no callback touches views after destruction; unlike
     * dispose, clear leaves the container usable.
     */
    override fun onDestroy() {
        this.calls.clear()
        super.onDestroy()
    }

    fun updateListener(listener: LemiListCreated?) {
        this.listener = listener
    }

    /**
     * Creates a list on the server and, when the call succeeds, hands the result to the listener
     * registered through updateListener. The listener is then set back to null, so each
     * registration receives exactly one result.
     */
    fun createList(title: String, mPrivate: Boolean, mRestricted: Boolean) {
        val token =
            Auth.getToken(this) ?: return

        val disposable = ApiManager
            .createList(token, title, mPrivate, mRestricted)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Copied into a local val so that the null check smart-casts, since the field
                    // is mutable.
                    val listener = this.listener

                    if (listener == null) {
                        deleteList(it)
                    } else {
                        listener.onListCreated(it)
                    }

                    this.listener = null
                },
                {
                    ExceptionUtil.handleError(it)
                }
            )

        calls.add(disposable)
    }

    /**
     * Publishes the deletion to ListJustAddedViewModel before any check, so observers see it even
     * with no token or no connection. The server delete then runs only when online, with empty
     * result handlers.
     */
    fun deleteList(list: LemiList) {
        ViewModelProvider(this).get(ListJustAddedViewModel::class.java).setDeletedItem(list)

        val token = Auth.getToken(this) ?: return

        if (!isConnected(this)) {
            val message = this.resources.getString(R.string.error_no_internet)

            Toast.makeText(App.context, message, Toast.LENGTH_LONG).show()
        } else {
            val disposable = ApiManager.deleteList(token, list._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {

                    },
                    {

                    }
                )

            calls.add(disposable)
        }


    }

    /**
     * From lists, the accessory text opens city search tagged lists. From map, it sets
     * hasTappedCitySearch and opens city search tagged map with true. Anywhere else, taps are
     * ignored.
     */
    private fun setupCityDropdown() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.titleAccessoryButton)
            .setOnClickListener {
                when (navController.currentDestination?.id) {

                    R.id.listsFragment -> {
                        navController.navigateSafely(ListsFragmentDirections.listsToCitySearch("lists"))
                    }

                    R.id.mapFragment -> {
                        hasTappedCitySearch = true
                        navController.navigateSafely(
                            MapFragmentDirections.mapToCitySearch(
                                "map",
                                true
                            )
                        )
                    }

                    else -> {}
                }
            }
    }

    /**
     * For the home button, destinations in fragmentsWithCustomBackBehavior skip navigateUp and all
     * others navigate up. In both cases false is returned, so the framework still offers the item
     * to fragments.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        return if (item.itemId == android.R.id.home) {
            if (fragmentsWithCustomBackBehavior.contains(navController.currentDestination?.id)) {

            } else {
                navController.navigateUp()
            }
            false
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each view model is scoped to this activity and created on first access, so any caller that
     * uses this activity as the owner gets the same instance.
     */
    val mapFilters: MapFilterViewModel by lazy { ViewModelProvider(this).get(MapFilterViewModel::class.java) }

    val bookmarksModel: BookmarkViewModel by lazy {
        ViewModelProvider(this)
            .get(BookmarkViewModel::class.java)
    }
    val userViewModel: UserViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }
    val discoverViewModel: DiscoverViewModel by lazy {
        ViewModelProvider(this).get(
            DiscoverViewModel::class.java
        )
    }
    val completeProfileViewModel: CompleteProfileViewModel by lazy {
        ViewModelProvider(this).get(
            CompleteProfileViewModel::class.java
        )
    }

    val modelMap: MapCityViewModel by lazy { ViewModelProvider(this).get(MapCityViewModel::class.java) }
    val modelSelectMap: MapSelectCityViewModel by lazy {
        ViewModelProvider(this).get(
            MapSelectCityViewModel::class.java
        )
    }

    /**
     * Only a result with request code 6996 that arrives while locationAccessFragment is current is
     * acted on: RESULT_OK sets GPS to true in modelMap, and any other result sets it to false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 6996) {
            val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
            when (navController.currentDestination?.id) {
                R.id.locationAccessFragment -> {
                    if (resultCode == Activity.RESULT_OK) {
                        modelMap.setGps(true)
                    } else {
                        modelMap.setGps(false)
                    }
                }
            }
        }
    }

    /**
     * Scroll plus enter-always lets the collapsing toolbar scroll away and come back on any upward
     * scroll; snap alone, without the scroll flag, keeps it in place. Any exception here, such as
     * a failed cast or a missing view, is caught, and the flags stay as they were.
     */
    private fun setCollapsingToolbarLayoutScrollEnabled(scrollEnabled: Boolean) {
        try {
            val params =
                findViewById<CollapsingToolbarLayout>(R.id.collapse_toolbar).layoutParams as AppBarLayout.LayoutParams

            if (scrollEnabled) {
                params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            } else {
                params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            }

            findViewById<CollapsingToolbarLayout>(R.id.collapse_toolbar).layoutParams = params
        } catch (er: Exception) {

        }

    }
}
