/*
 * Robolectric tests that drive the map screens against a backend seeded through the api helper.
 * openMap posts two places under different genres, then navigates to the map screen with a given
 * center and zoom. mapOf gets the GoogleMap out of the embedded SupportMapFragment by waiting for
 * its async callback. places reads the bottom-card adapter's private page list by reflection, so
 * assertions see what the cards show. The single-place test checks the marker, the camera and the
 * directions intent, and the last test swaps in a fixed geocoder answer to check the pin's
 * address, the address search and the saved card.
 */
package travel.lemi.create

import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.fragments.CreatePostDetailsFragment
import travel.lemi.fragments.CustomLocationFragment
import travel.lemi.fragments.CustomLocationFragmentArgs
import travel.lemi.fragments.CustomLocationSearchFragment
import travel.lemi.fragments.FilterFragment
import travel.lemi.fragments.MapFragment
import travel.lemi.fragments.MapFragmentArgs
import travel.lemi.fragments.MapViewFragment
import travel.lemi.fragments.MapViewFragmentArgs
import travel.lemi.models.Post
import java.time.Duration
import java.util.Locale

/** One place on a map, a physical place, and posts on the map, camera moves and filters. */
class MapJobsTest : JobTest() {

    /** Posts a place (a seeded Places id of the backend) to a new list of the account, with a genre. */
    private fun post(acc: Account, placeId: String, genre: String) {
        // Each call blocks with blockingFirst, so the card, the list and the post exist on the
        // backend before any screen is opened.
        val card = api.getCard(acc.token, placeId).blockingFirst()
        val list = api.createList(acc.token, "Trip $placeId", false, false).blockingFirst()
        api.postToFeed(acc.token, list._id, card._id, genre, "Loved $placeId", "1").blockingFirst()
    }

    /**
     * Seeds one wishlist post and one recommendation post, so the genre filter has exactly one
     * place to hide. Then it opens the map with center and zoom as navigation arguments and
     * returns the activity with the now-current map fragment. Posting comes before launch so the
     * first fetch can already see both places.
     */
    private fun openMap(at: LatLng, zoom: String): Pair<MainActivity, MapFragment> {
        val acc = signedInManilan("map")
        post(acc, "place-intramuros", "wishlist")
        post(acc, "place-it-park", "recommendation")
        val activity = launchMain().get()
        nav(activity).navigate(R.id.mapFragment, MapFragmentArgs(at, zoom).toBundle())
        settle()
        return activity to current(activity) as MapFragment
    }

    /**
     * getMapAsync hands the map over through a callback, so the local is filled later and waitFor
     * polls until it is set; the non-null assertion below depends on that wait having seen it.
     */
    private fun mapOf(fragment: Fragment): GoogleMap {
        var map: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor { map != null }
        return map!!
    }

    /** The places of the bottom cards (one card per place in the visible box, after the filters). */
    private fun places(fragment: MapFragment): Set<String> {
        // The adapter's posts field is private, so it is read by reflection; each entry is one
        // card's page of posts, and its first post's card name names the place.
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rv).adapter!!
        @Suppress("UNCHECKED_CAST")
        val pages = adapter.javaClass.getDeclaredField("posts").apply { isAccessible = true }.get(adapter) as List<List<Post>>
        // first() expects every page to hold at least one post; mapNotNull drops cards without a
        // name, and the set ignores order and repeats.
        return pages.mapNotNull { it.first().relatedCard.name }.toSet()
    }

    @Test
    fun postsInTheVisibleBoxFollowTheCamera() {
        // Zoom 5 over the Philippines holds Manila and Cebu; zoom 12 on Cebu keeps only the IT Park.
        val (_, fragment) = openMap(LatLng(12.5, 122.4), "5")
        val map = mapOf(fragment)
        waitFor { places(fragment).containsAll(setOf("Intramuros", "Cebu IT Park")) }

        // Moving the camera directly does not refetch by itself: the search-this-area button
        // appears and the old cards, Manila included, stay until it is tapped.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(10.3307, 123.9055), 12f))
        settle()
        val searchArea = fragment.requireView().findViewById<View>(R.id.search_this_area_button)
        assertEquals(View.VISIBLE, searchArea.visibility)
        assertTrue("Intramuros" in places(fragment)) // nothing is fetched until the user asks

        // Tapping fetches for the new visible box, leaving only the Cebu place, and hides the
        // button again.
        searchArea.performClick()
        waitFor { "Intramuros" !in places(fragment) }
        assertEquals(setOf("Cebu IT Park"), places(fragment))
        assertEquals(View.GONE, searchArea.visibility)

        // An empty box (open sea) shows the "no places" card.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 160.0), 12f))
        settle()
        searchArea.performClick()
        waitFor { places(fragment).isEmpty() }
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.card_none).visibility)
    }

    @Test
    fun genreFilterHidesTheOtherGenre() {
        val (activity, fragment) = openMap(LatLng(12.5, 122.4), "5")
        waitFor { places(fragment).containsAll(setOf("Intramuros", "Cebu IT Park")) }

        // The filter sheet is attached to the activity's fragment manager, not the map fragment's
        // children, hence the lookup there; single() fails if none or several are open.
        fragment.requireView().findViewById<View>(R.id.filter_button).performClick()
        settle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<FilterFragment>().single()
        sheet.requireView().findViewById<Button>(R.id.recommendedBtn).performClick()
        // Choosing recommendations and applying closes the sheet and reloads the cards; the count
        // label then shows one active filter.
        sheet.requireView().findViewById<Button>(R.id.applybtn).performClick()
        settle()

        // Only recommendations are left: the wishlisted Intramuros is hidden.
        assertTrue("Cebu IT Park" in places(fragment))
        assertTrue("Intramuros" !in places(fragment))
        assertEquals("1", fragment.requireView().findViewById<TextView>(R.id.filter_count_label).text.toString())
    }

    @Test
    fun onePlaceOnAMapWithDirections() {
        val acc = signedInManilan("mapview")
        val card = api.getCard(acc.token, "place-rizal-park").blockingFirst()
        val activity = launchMain().get()
        // The fetched card itself is the navigation argument, which gives the screen the place's
        // name and position for the marker and camera.
        nav(activity).navigate(R.id.mapViewFragment, MapViewFragmentArgs(card).toBundle())
        settle()
        val fragment = current(activity) as MapViewFragment
        val map = mapOf(fragment)
        waitFor { map.markers.isNotEmpty() }
        assertEquals("Rizal Park", map.markers.single().title)
        // The camera target must match the card's latitude within 0.0001.
        assertEquals(14.5831, map.cameraPosition.target.latitude, 0.0001)
        assertTrue(fragment.requireView().findViewById<TextView>(R.id.username_to_dirs).text.contains("Rizal Park"))

        // The directions row leaves the app with a view intent; Robolectric records it so
        // nextStartedActivity returns it, and its data ends with the place's latitude and
        // longitude as the destination.
        fragment.requireView().findViewById<View>(R.id.llDirections).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.endsWith("destination=14.5831,120.9794"))
    }

    /** The framework's Geocoder answers every position with one street address, as a geocoding service would. */
    @Implements(Geocoder::class)
    class OneAddressGeocoder {
        /**
         * Robolectric routes Geocoder.getFromLocation here for tests that name this shadow;
         * position and maxResults are ignored, so the pin screen's address is known in advance.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply { setAddressLine(0, "7 Shelter Street, Causeway Bay, Hong Kong"); countryName = "Hong Kong" })
    }

    @Test
    @Config(shadows = [OneAddressGeocoder::class])
    fun addAPhysicalPlaceWithThePinAndTheAddressSearch() {
        val acc = signedInManilan("pin")
        val activity = launchMain().get()
        // The arguments carry the new place's name and the recommendation genre that the saved
        // card and its post will take.
        nav(activity).navigate(R.id.customLocationFragment,
            CustomLocationFragmentArgs(false, "Tita's Kitchen", null, false, true, "recommendation").toBundle())
        settle()
        val fragment = current(activity) as CustomLocationFragment
        val view = fragment.requireView()
        // The address label fills only after the geocoder answers, so the test waits for it before
        // reading the address and the latitude, shown to four decimals.
        waitFor { view.findViewById<TextView>(R.id.tv_address).text.isNotEmpty() }
        assertEquals("7 Shelter Street, Causeway Bay, Hong Kong", view.findViewById<TextView>(R.id.tv_address).text.toString())
        assertEquals("22.3964", view.findViewById<TextView>(R.id.tv_latitude).text.toString())

        // The address search: Places autocomplete answers after the screen's two-second wait.
        view.findViewById<View>(R.id.iv_edit).performClick()
        settle()
        val search = current(activity) as CustomLocationSearchFragment
        // Submits the query, sleeps briefly for work off the main thread, then advances the main
        // looper past the screen's two-second delay so the delayed search runs; the list is laid
        // out with rows before the adapter count is read.
        fun query(q: String): Int {
            search.requireView().findViewById<SearchView>(R.id.sv_Location).setQuery(q, true)
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
            val rv = search.requireView().findViewById<RecyclerView>(R.id.rv)
            rows(rv)
            return rv.adapter!!.itemCount
        }
        // A query with matches gives two suggestions; one with no matches leaves the list empty.
        assertEquals(2, query("temple"))
        assertEquals(0, query("zzzz"))
        // Popping back returns to the pin screen, whose add button creates the place.
        nav(activity).popBackStack()
        settle()

        (current(activity) as CustomLocationFragment).requireView().findViewById<View>(R.id.btn_add_place).performClick()
        // Adding the place moves on to the post details screen holding the new card; fetching that
        // card by id confirms the backend stored the typed name and the geocoded address.
        waitFor { current(activity) is CreatePostDetailsFragment }
        val card = (current(activity) as CreatePostDetailsFragment).card!!
        val saved = api.getCard(acc.token, card._id).blockingFirst()
        assertEquals("Tita's Kitchen", saved.name)
        assertEquals("7 Shelter Street, Causeway Bay, Hong Kong", saved.address)
    }
}
