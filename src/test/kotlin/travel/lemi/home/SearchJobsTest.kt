/*
 * Tests the search screen, a page in the wv_search web view opened from home via nativeGoSearch,
 * with SearchFragment and CitySearchFragment kept as real screens. The page's bridge is reached by
 * reflection: page() looks up a method by name on the object registered as "Android" and invokes
 * it with the given arguments. The tests check the URL the web view loads as the query, tab and
 * city change. They also check where bridge calls lead and with which arguments, using back() to
 * return to search between calls, and how places are looked up.
 */
package travel.lemi.home

import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import travel.lemi.R
import travel.lemi.fragments.AddCustomPlaceActionSheetFragment
import travel.lemi.fragments.CitySearchFragment
import travel.lemi.fragments.SearchFragment
import travel.lemi.models.Card
import travel.lemi.models.ListSettingsMode
import travel.lemi.viewmodels.ListCityViewModel
import java.time.Duration

/** Search everything, reached from home. */
class SearchJobsTest : HomeJobsTestBase() {

    private fun openSearch(): SearchFragment {
        // The fix's coordinates appear as lat and lng in every search URL.
        val home = openHome(SearchFragment::class.java, CitySearchFragment::class.java, position = LatLng(22.3, 114.17))
        page(home).nativeGoSearch()
        settle(200)
        return current(activity) as SearchFragment
    }

    private fun url(f: SearchFragment): String? = shadowOf(f.requireView().findViewById<WebView>(R.id.wv_search)).lastLoadedUrl

    /** The page's bridge (a protected class), called by name as the page calls it. */
    private fun SearchFragment.page(name: String, vararg args: Any) {
        val bridge = shadowOf(requireView().findViewById<WebView>(R.id.wv_search)).getJavascriptInterface("Android")
        // The first public method with that name is taken, so for an overloaded name whichever
        // comes first wins. The arguments must fit its parameter types after boxing, or invoke
        // throws IllegalArgumentException.
        bridge.javaClass.methods.first { it.name == name }.invoke(bridge, *args)
    }

    private fun back() {
        // Pops back to search and keeps it on the stack.
        nav(activity).popBackStack(R.id.searchFragment, false)
        settle(100)
    }

    @Test
    fun searchPageUrlFollowsQueryTabPositionAndCity() {
        val f = openSearch()
        // The URL is split around q and type, which both start empty.
        val start = "https://app.example/search?app=1&fonts=gilroy&user=${me.user._id}&q="
        val end = "&lat=22.3&lng=114.17&callbacks=1&extended_market=1&include_destinations=auto"
        waitFor { url(f) != null }
        assertEquals("$start&type=$end", url(f))

        val searchView = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // The query is trimmed and URL-encoded, so " kape+1&co " becomes "kape%2B1%26co", with +
        // as %2B and & as %26. The URL is read after the main looper advances 300 ms.
        searchView.setQuery(" kape+1&co ", true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("${start}kape%2B1%26co&type=$end", url(f))

        val tabs = f.requireView().findViewById<TabLayout>(R.id.tabs)
        // Tab 0, the starting tab, comes last so that selecting it is a change rather than a
        // reselect. Tab 0 sends an empty type.
        for ((position, type) in listOf(2 to "places", 1 to "market", 3 to "people", 4 to "posts", 5 to "lists", 0 to "")) {
            tabs.getTabAt(position)!!.select()
            assertEquals("${start}kape%2B1%26co&type=$type$end", url(f))
        }

        // The narrow call opens city search with location "search".
        f.page("nativeNarrow")
        assertEquals("search", nav(activity).at(R.id.citySearchFragment).getString("location"))
        settle(200)
        val rows = current(activity).requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor { rows.rowWith("Cebu") != null }
        rows.rowWith("Cebu")!!.performClick()
        settle(200)
        // The picked city goes into the next search, here the page's own switch to the people tab.
        f.page("nativeSwitchType", "peopleyoumayknow")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitFor { tabs.selectedTabPosition == 3 }
        // The picked city goes after the other parameters, as "&city=city_cebu".
        assertEquals("${start}kape%2B1%26co&type=people$end&city=city_cebu", url(f))
    }

    /**
     * Each bridge call reaches its screen with the given ids; back() between calls keeps each
     * check to one hop.
     */
    @Test
    fun pageCallsReachTheirScreens() {
        val f = openSearch()
        val nav = nav(activity)
        f.page("nativeUser", "user-kape", "kape.manila")
        assertEquals("kape.manila", nav.at(R.id.userFragment).getString("username")); back()
        f.page("nativeUser", me.user._id, me.user.username)
        nav.at(R.id.profileFragment); back()
        f.page("nativeList", "list-9")
        nav.at(R.id.listFragment).let { assertEquals("list-9", it.getString("list_id")); assertNull(it.getString("scroll_to_card")) }
        back()
        f.page("nativePost", "list-9", "card-kape")
        // nativePost opens the list screen, not a post screen, with scroll_to_card set to the
        // card; nativeList leaves that argument null.
        assertEquals("card-kape", nav.at(R.id.listFragment).getString("scroll_to_card")); back()
        f.page("nativeProduct", "prod-beans", "user-kape")
        assertEquals("prod-beans", nav.at(R.id.productDetailsFragment).getString("id")); back()
        f.page("nativePromo", "coupon-latte")
        assertEquals("coupon-latte", nav.at(R.id.couponFragment).getString("id")); back()
        f.page("nativeExhibition", "exhibition-coffee-week")
        assertEquals("exhibition-coffee-week", nav.at(R.id.exhibitionDetailsFragment).getString("id")); back()
        f.page("nativeGoMap", 14.58, 120.98)
        assertEquals(LatLng(14.58, 120.98), nav.at(R.id.mapFragment).getParcelable<LatLng>("latLng")); back()
        f.page("nativeCreateList", "Food trip")
        nav.at(R.id.listSettingsFragment).let {
            assertEquals("Food trip", it.getString("listName")); assertEquals(ListSettingsMode.CREATE_AND_GOTO_LIST, it.getSerializable("mode"))
        }
        back()
        f.page("nativeGoLists", "city_cebu", "Cebu")
        // The lists call opens discover at position "1" and stores the city in the activity-scoped
        // ListCityViewModel.
        assertEquals("1", nav.at(R.id.discoverFragment).getString("pos"))
        assertEquals("city_cebu", ViewModelProvider(activity)[ListCityViewModel::class.java].selected.value?.id); back()

        // Each nativeAdd shows a new sheet, so the last one is taken. btn1 leads to the online
        // place screen with fromSearch, and btn2 to the custom location screen with isSearch.
        for ((button, destination) in listOf(R.id.btn1 to R.id.addOnlinePlaceFragment, R.id.btn2 to R.id.customLocationFragment)) {
            f.page("nativeAdd")
            settle(100)
            val sheet = activity.supportFragmentManager.fragments.last { it is AddCustomPlaceActionSheetFragment }
            sheet.requireView().findViewById<View>(button).performClick()
            settle(100)
            assertTrue(nav.at(destination).getBoolean(if (button == R.id.btn1) "fromSearch" else "isSearch"))
            back()
        }

        f.page("nativeFollow", "user-sushi", true, "sushi.ginza")
        waitFor { api.getMe(me.token, "1").blockingFirst().num_following == 1 }
    }

    @Test
    fun pickingAPlaceOpensItsPostAndAGooglePlaceBecomesACard() {
        val f = openSearch()
        val nav = nav(activity)
        f.page("nativePlace", "card-kape")
        waitFor { nav.currentDestination?.id == R.id.postFragment }
        assertEquals("card-kape", nav.at(R.id.postFragment).getParcelable<Card>("card")!!._id)
        back()

        f.page("nativeGooglePlace", "place_victoria_peak")
        waitFor { nav.currentDestination?.id == R.id.postFragment }
        val card = nav.at(R.id.postFragment).getParcelable<Card>("card")!!
        assertEquals("Victoria Peak", card.name)
        assertEquals("Victoria Peak", api.getCardDetails(me.token, card._id).blockingFirst().name)
        back()

        f.page("nativeGooglePlace", "place_nowhere")
        settle(200)
        assertEquals("There was a problem getting the place information", ShadowToast.getTextOfLatestToast())
    }
}
