/*
 * Checks the home screen, whose content is the page loaded into the wv_home web view, and how the
 * screen answers the page's JavaScript bridge and its own buttons. Each test starts with
 * openHome() for a fresh account. It then calls bridge methods on the object from page(), as the
 * page would, and asserts the destination and its arguments with NavController.at(). backHome()
 * pops back before the next call. Screens are blank unless their classes are passed to openHome,
 * so most checks cover routes and arguments; one test passes CitySearchFragment to pick a city for
 * real.
 */
package travel.lemi.home

import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import travel.lemi.R
import travel.lemi.activities.SplashActivity
import travel.lemi.fragments.AddOverlayFragment
import travel.lemi.fragments.CitySearchFragment
import travel.lemi.fragments.HomeFragment
import travel.lemi.fragments.ShareActionSheetFragment
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Post
import travel.lemi.util.utcOffsetInMinutes

/** The home page, its bridge calls, its native buttons and the offline retry. */
class HomeJobsTest : HomeJobsTestBase() {

    @Test
    fun homeLoadsTheServerPageForUserCityAndPosition() {
        // The first load carries neither a city nor the simulated position in its URL.
        var home = openHome(CitySearchFragment::class.java, position = LatLng(22.25, 114.5))
        // The URL ends in "&" so that later parameters can be appended to it.
        val base = "https://app.example/${me.user._id}/.home?use_new_home=1&v=10&offset=$utcOffsetInMinutes&"
        assertEquals(base, url(home))

        // Changing the city opens city search with location "home".
        page(home).nativeChangeCity()
        assertEquals("home", nav(activity).at(R.id.citySearchFragment).getString("location"))
        settle(200)
        val rows = current(activity).requireView().findViewById<RecyclerView>(R.id.rv)
        // Rows fill in after loading, so the Tokyo row is waited for before the click.
        waitFor { rows.rowWith("Tokyo") != null }
        rows.rowWith("Tokyo")!!.performClick()
        settle(200)
        // Home is read again from the activity after the pick.
        home = current(activity) as HomeFragment
        // The reload appends the city and the fix's coordinates:
        // "city=city_tokyo&lat=22.25&lng=114.5&".
        assertEquals(base + "city=city_tokyo&lat=22.25&lng=114.5&", url(home))
    }

    /**
     * Every bridge call and both native buttons lead one step from home. Because backHome() runs
     * between them, each at() sees only the destination of its own call.
     */
    @Test
    fun pageCallsAndButtonsReachTheirScreens() {
        val home = openHome()
        val js = page(home)
        val nav = nav(activity)
        js.nativeUser("user-kape", "kape.manila")
        assertEquals("kape.manila", nav.at(R.id.userFragment).getString("username")); backHome()
        // The viewer's own id goes to the profile screen rather than the user screen, with
        // isUniversalPersonal false.
        js.nativeUser(me.user._id, me.user.username)
        assertFalse(nav.at(R.id.profileFragment).getBoolean("isUniversalPersonal")); backHome()
        js.nativeInvitation()
        assertEquals("home", nav.at(R.id.invitationFragment).getString("location")); backHome()
        js.nativeGroup("group-foodies")
        assertEquals("group-foodies", nav.at(R.id.groupFragment).getString("id")); backHome()
        js.nativeList("list-1")
        assertEquals("list-1", nav.at(R.id.listFragment).getString("list_id")); backHome()
        js.nativeCoupon("coupon-latte")
        assertEquals("coupon-latte", nav.at(R.id.couponFragment).getString("id")); backHome()
        js.nativeExternalLink("https://kape-manila.test/menu")
        assertEquals("https://kape-manila.test/menu", nav.at(R.id.webFragment).getString("url")); backHome()
        js.nativeNotifications(); nav.at(R.id.notificationsFragment); backHome()
        js.nativeCoupons(); nav.at(R.id.walletFragment); backHome()
        js.nativeGoSearch(); nav.at(R.id.searchFragment); backHome()
        js.nativeGoMarket(); nav.at(R.id.marketFragment); backHome()
        js.nativeQR(); assertFalse(nav.at(R.id.qrCodeFragment).getBoolean("isSeeMyQRMode")); backHome()
        js.nativeProfile(); nav.at(R.id.profileFragment); backHome()
        js.nativeSeeAllPosts("latest-posts", "Latest posts")
        nav.at(R.id.seeAllPostFragment).let { assertEquals("latest-posts", it.getString("someId")); assertEquals("Latest posts", it.getString("moduleName")) }
        backHome()
        js.nativeSeeAllLists("popular-lists", "Popular lists")
        assertEquals("popular-lists", nav.at(R.id.seeAllListFragment).getString("someId")); backHome()
        // The native wallet and scan buttons reach the same screens as the matching bridge calls.
        home.requireView().findViewById<View>(R.id.wallet).performClick(); nav.at(R.id.walletFragment); backHome()
        home.requireView().findViewById<View>(R.id.qr_scan).performClick(); nav.at(R.id.qrCodeFragment); backHome()
    }

    /**
     * A user without lists gets the list tutorial from nativeAddList, and a blank title " " falls
     * back to "New list". A second user whose one list is made in openHome's prepare step goes
     * straight to list settings.
     */
    @Test
    fun addListAsksForATutorialOnlyWithoutLists() {
        var home = openHome()
        page(home).nativeAddList()
        nav(activity).at(R.id.tutorialListsNameFragment); backHome()
        page(home).nativeAddListWithTitle(" ")
        nav(activity).at(R.id.listSettingsFragment).let {
            assertEquals("New list", it.getString("listName"))
            assertEquals(ListSettingsMode.CREATE_AND_GOTO_LIST, it.getSerializable("mode"))
        }
        // The first activity is finished before openHome launches another one for the new account.
        activity.finish()
        home = openHome { api.createList(it.token, "Weekend", false, false).blockingFirst() }
        page(home).nativeAddList()
        assertEquals(ListSettingsMode.CREATE_AND_GOTO_LIST, nav(activity).at(R.id.listSettingsFragment).getSerializable("mode"))
    }

    /**
     * The test expects "Following,eat,Eat,MEMORY, See" to end as audience ["following"], post
     * types ["memory"] and categories ["Eat"]. Audience and post type values are matched whatever
     * their case and stored lower-case, the category keeps only the exact "Eat", and " See", with
     * its leading space, is placed in none of the filters. Zoom 0 becomes "12".
     */
    @Test
    fun mapCallKeepsKnownFiltersAndFallsBackToZoom12() {
        val home = openHome()
        page(home).nativeGoMapWithFilters(14.58, 120.98, 0, "Following,eat,Eat,MEMORY, See")
        val args = nav(activity).at(R.id.mapFragment)
        assertEquals(LatLng(14.58, 120.98), args.getParcelable<LatLng>("latLng"))
        assertEquals("12", args.getString("zoom"))
        assertEquals(listOf("following"), activity.mapFilters.audienceFilter.value)
        assertEquals(listOf("memory"), activity.mapFilters.postTypesFilter.value)
        assertEquals(listOf("Eat"), activity.mapFilters.categoriesFilter.value)
    }

    /**
     * These bridge calls need server data first, so each destination is waited for. The post and
     * comments screens get the post for the given list and card, and the spotlight page gets the
     * viewer's id. Follow raises num_following to 1, and save and share open their sheets.
     */
    @Test
    fun pageCallsThatAskTheServer() {
        val owner = newAccount("owner")
        val list = api.createList(owner.token, "Coffee walk", false, false).blockingFirst()
        // The owner's post exists before home opens; openHome then makes a separate viewer account
        // in me.
        api.postToFeed(owner.token, list._id, "card-kape", "recommendation", "Good flat white", "1").blockingFirst()
        val home = openHome()
        val js = page(home)
        val nav = nav(activity)

        js.nativePost(list._id, "card-kape")
        waitFor { nav.currentDestination?.id == R.id.postFragment }
        val post = nav.at(R.id.postFragment).getParcelable<Post>("post")!!
        assertEquals("card-kape", post.relatedCard._id)
        assertEquals(list._id, post.relatedCollection._id)
        backHome()

        js.nativeComment(list._id, "card-kape")
        waitFor { nav.currentDestination?.id == R.id.commentsFragment }
        nav.at(R.id.commentsFragment).let {
            // The comments screen gets the place's name as its title, along with the list and card
            // ids.
            assertEquals("Kape Manila", it.getString("title")); assertEquals(list._id, it.getString("listid")); assertEquals("card-kape", it.getString("cardid"))
        }
        backHome()

        js.nativeUpgradeSpotlight()
        waitFor { nav.currentDestination?.id == R.id.webFragment }
        assertTrue(nav.at(R.id.webFragment).getString("url")!!.contains("/partner/spotlight?user=${me.user._id}"))
        backHome()

        js.nativeFollow(owner.user._id, true, owner.user.username)
        waitFor { api.getMe(me.token, "1").blockingFirst().num_following == 1 }

        js.nativeSave(list._id, "card-kape")
        waitFor { activity.supportFragmentManager.fragments.any { it is AddOverlayFragment } }
        js.nativeShare(list._id, "card-kape")
        waitFor { activity.supportFragmentManager.fragments.any { it is ShareActionSheetFragment } }
    }

    /**
     * The network is cleared before openHome, so the first load sees no connection. The retry
     * button starts SplashActivity and finishes the current activity rather than reloading the
     * page.
     */
    @Test
    fun offlineHomeOffersARetryThatRestartsTheApp() {
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val home = openHome()
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.layout_no_internet).visibility)
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.wv_home).visibility)
        home.requireView().findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
