/*
 * Runs the location access and location settings screens and the shared city picker, checking what
 * they show and what ends up on the server, in Auth's stored user and in the activity's view
 * models. Location is faked through Robolectric: grant hands out both location permissions, fix
 * feeds a GPS position to the shadow LocationManager, and switching providers off simulates
 * disabled location. rows lays out the picker's list and keys its rows by shown name. picker opens
 * the picker for a given location key, and pick taps a row by that name.
 */
package travel.lemi.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import travel.lemi.R
import travel.lemi.api.Auth
import travel.lemi.fragments.LocationAccessFragment
import travel.lemi.fragments.SettingsFragmentDirections
import travel.lemi.models.City
import travel.lemi.viewmodels.HomeCityViewModel
import travel.lemi.viewmodels.ListCityViewModel
import travel.lemi.viewmodels.MapCityViewModel
import travel.lemi.viewmodels.MapSelectCityViewModel
import travel.lemi.viewmodels.MarketViewModel
import travel.lemi.viewmodels.SearchCityViewModel

/** Location access, home and extra cities, the shared city picker. */
class LocationJobsTest : AuthTestBase() {

    /**
     * A custom getter, so the service is fetched from context on every use.
     */
    val lm get() = context.getSystemService(LocationManager::class.java)

    fun grant() = shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Every fix is a GPS-provider Location stamped with the current wall-clock time. Only latitude
     * and longitude vary between tests.
     */
    fun fix(lat: Double, lng: Double) = shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis()
    })

    /** Signed-up user on the location access screen (as after registration). */
    fun openAccess() {
        start()
        signIn(newAccount("loc"))
        // Navigates straight to the access screen instead of going through registration, using the
        // account just signed in.
        nav(activity).navigate(R.id.locationAccessFragment)
        at(R.id.locationAccessFragment)
    }

    fun hometown() = v<Chip>(R.id.chip_hometown)

    /** Rows of the city list by shown name, after laying the list out. */
    fun rows(): Map<String, View> {
        val rv = v<RecyclerView>(R.id.rv)
        // The list is measured at 1080 px wide and at most 8000 px tall, then laid out at its
        // measured height. This binds and attaches as many rows as fit, including rows that would
        // sit below a phone screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        // Children without a title view are skipped. The key joins title and title2 with no
        // separator, so a row titled "Cebu" with an empty title2 keys as "Cebu". On duplicate keys
        // associateBy keeps the last row.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.title) != null }
            .associateBy { it.findViewById<TextView>(R.id.title).text.toString() + it.findViewById<TextView>(R.id.title2).text }
    }

    fun picker(key: String) {
        // The "location" argument chooses which view model receives the picked city.
        // pickedCityReachesTheViewModelOfItsKey checks each key.
        nav(activity).navigate(R.id.citySearchFragment, bundleOf("location" to key))
        at(R.id.citySearchFragment)
        // Waits until rows are bound, so a following pick finds them.
        waitFor { rows().isNotEmpty() }
    }

    /**
     * getValue throws NoSuchElementException when no row has that name, which fails the test.
     */
    fun pick(name: String) { rows().getValue(name).performClick(); settle(300) }

    @Test
    fun grantedWithFixGoesToSettingsWithTheLocation() {
        // Permission and a fix are both in place before the screen opens.
        grant(); fix(35.68, 139.65)
        openAccess()
        click(R.id.btn_manage_location)
        at(R.id.locationSettingsFragment)
        // 1e-6 is the allowed difference between the stored latitude and the simulated one.
        assertEquals(35.68, activity.mLocation!!.latitude, 1e-6)
    }

    @Test
    fun deniedPermissionGoesOnWithoutLocationAndHometownIsRequired() {
        openAccess()
        click(R.id.btn_manage_location)
        // Nothing was granted, so the button makes the activity request permission. That last
        // request is answered below by hand, with every permission denied.
        val req = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_COARSE_LOCATION in req.requestedPermissions)
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
            IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        at(R.id.locationSettingsFragment)
        assertNull(activity.mLocation)
        click(R.id.btn_continue)
        assertEquals(s(R.string.hometown_required), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.locationSettingsFragment, nav(activity).currentDestination!!.id)
        // The home city is then chosen by hand.
        assertEquals(View.VISIBLE, v<View>(R.id.btn_hometown).visibility)
        click(R.id.btn_hometown)
        at(R.id.citySearchFragment)
        waitFor { rows().isNotEmpty() }
        pick("Cebu")
        at(R.id.locationSettingsFragment)
        waitFor { hometown().text == "Cebu" }
        click(R.id.btn_continue)
        at(R.id.homeFragment)
        // Reads the user back from the server with the token stored on the device.
        assertEquals("Cebu", api.getMe(Auth.getToken(context)!!, "1").blockingFirst().home_city!!.name)
    }

    @Test
    fun gpsOffAsksForSettingsCancelGoesOnOkWaitsForAFix() {
        grant()
        // With both GPS and network off, no fix can arrive from either provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        openAccess()
        // Presses the button, waits for one location resolution, then returns the intent that was
        // started for a result so the caller can answer it with receiveResult.
        fun askGps(): Intent {
            click(R.id.btn_manage_location)
            val access = current(activity) as LocationAccessFragment
            waitFor { access.locResolutionCount == 1 }
            return shadowOf(activity).nextStartedActivityForResult.intent
        }
        // Declining the dialog goes on without a location.
        val settings = askGps()
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)
        // A cancelled result lets the flow continue with no location, so mLocation stays null.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        at(R.id.locationSettingsFragment)
        assertNull(activity.mLocation)

        // Again, and the user turns GPS on: the screen waits for a fix and then moves on with it.
        nav(activity).popBackStack()
        // Back on the access screen to ask a second time.
        at(R.id.locationAccessFragment)
        val again = askGps()
        // GPS is switched on before the OK result arrives, as if the user had enabled it in
        // settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(activity).receiveResult(again, Activity.RESULT_OK, null)
        settle(300)
        // After OK the screen stays where it is with no position; the fix below is what moves it
        // on.
        assertEquals(R.id.locationAccessFragment, nav(activity).currentDestination!!.id)
        fix(14.6, 120.98)
        at(R.id.locationSettingsFragment)
        assertEquals(14.6, activity.mLocation!!.latitude, 1e-6)
    }

    @Test
    fun nearestCityFromTwoPositionsThenExtraCitySavedOnServer() {
        grant(); fix(35.68, 139.65)
        openAccess()
        click(R.id.btn_manage_location)
        at(R.id.locationSettingsFragment)
        // The first fix, 35.68 / 139.65, is expected to resolve to Tokyo as the hometown chip.
        waitFor { hometown().visibility == View.VISIBLE && hometown().text == "Tokyo" }

        fix(10.3, 123.9)
        // Opening the settings screen again after a new fix at 10.3 / 123.9 picks the nearest city
        // again, which is expected to be Cebu.
        nav(activity).navigate(R.id.locationSettingsFragment)
        waitFor { current(activity).view != null && hometown().text == "Cebu" }

        // The add chip is found by its tag "add_city". A picked extra city gets a tag such as
        // "city_manila", as checked below.
        v<ChipGroup>(R.id.chipGroupCities).findViewWithTag<Chip>("add_city").performClick(); settle(300)
        at(R.id.citySearchFragment)
        waitFor { rows().containsKey("Manila") }
        pick("Manila")
        at(R.id.locationSettingsFragment)
        // Adding an extra city leaves the hometown chip on Cebu.
        waitFor { hometown().text == "Cebu" }
        assertEquals("Manila", v<ChipGroup>(R.id.chipGroupCities).findViewWithTag<Chip>("city_manila").text)

        click(R.id.btn_continue)
        at(R.id.homeFragment)
        val me = api.getMe(Auth.getToken(context)!!, "1").blockingFirst()
        assertEquals("Cebu", me.home_city!!.name)
        // Manila is stored as the only extra city, and the copy of the user kept by Auth has the
        // new home city as well.
        assertEquals(listOf("Manila"), me.additional_cities!!.map { it.name })
        assertEquals("Cebu", Auth.user(context)!!.home_city!!.name)
    }

    @Test
    fun fromSettingsKeepsTheHometownAndGoesBack() {
        // resident gives an account that already has Manila as its home city, and it is signed in
        // before start launches the activity.
        signIn(resident("prof"))
        start()
        nav(activity).navigate(R.id.settingsFragment)
        // With true passed to this direction, Continue returns to settings instead of going on,
        // and the existing home city is kept.
        nav(activity).navigate(SettingsFragmentDirections.settingsToLocationSettings(true))
        at(R.id.locationSettingsFragment)
        waitFor { hometown().text == "Manila" }
        click(R.id.btn_continue)
        at(R.id.settingsFragment)
        assertEquals("Manila", api.getMe(Auth.getToken(context)!!, "1").blockingFirst().home_city!!.name)
    }

    @Test
    fun pickerSearchesManyOneOrNone() {
        start()
        signIn(newAccount("pick"))
        picker("lists")
        // For the key "lists" the unfiltered picker holds exactly these three cities.
        assertEquals(setOf("Manila", "Cebu", "Tokyo"), rows().keys)
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // setQuery is called with submit false, and tick(300) then advances the clock so a search
        // waiting on time can run.
        search.setQuery("Phil", false)
        tick(300)
        // "Phil" is expected to keep Manila and Cebu and drop Tokyo.
        waitFor { rows().keys == setOf("Manila", "Cebu") }
        search.setQuery("zzz", false)
        tick(300)
        waitFor { v<View>(R.id.tv_empty_state).visibility == View.VISIBLE }
        // When nothing matches, the empty-state text includes the query and the list itself is
        // hidden.
        assertEquals(s(R.string.sorry_we_could_not_find, "zzz"), v<TextView>(R.id.tv_empty_state).text.toString())
        assertEquals(View.GONE, v<View>(R.id.rv).visibility)
    }

    @Test
    fun pickedCityReachesTheViewModelOfItsKey() {
        start()
        signIn(newAccount("keys"))
        // Scoped to the activity, so these are the view model instances that the picker's result
        // reaches.
        val vm = ViewModelProvider(activity)
        fun picked(key: String, name: String = "Tokyo") {
            picker(key); pick(name)
            // Only checks that the picker closed, not which screen comes next.
            assertTrue(nav(activity).currentDestination!!.id != R.id.citySearchFragment)
        }

        picked("search"); assertEquals("Tokyo", vm[SearchCityViewModel::class.java].selected.value!!.name)
        picked("market"); assertEquals("Tokyo", vm[MarketViewModel::class.java].selected.value!!.name)
        picked("home"); assertEquals("Tokyo", vm[HomeCityViewModel::class.java].selected.value!!.name)
        picked("lists"); assertEquals("Tokyo", vm[ListCityViewModel::class.java].selected.value!!.name)
        picked("map"); assertEquals("Tokyo", vm[MapCityViewModel::class.java].selected.value!!.name)
        // The multi-city keys add to cityList instead of setting selected.
        picked("place", "Manila")
        assertEquals(listOf("Manila"), vm[MapSelectCityViewModel::class.java].cityList.value!!.map(City::name))
        picked("CITY_MULTIPLE_SEARCH_SETTINGS", "Cebu")
        assertEquals(listOf("Cebu"), vm[MapCityViewModel::class.java].cityList.value!!.map(City::name))
        picked("city_search_settings", "Cebu")
        // "city_search_settings" sets selected and leaves cityList empty, even though the
        // multi-select pick just before it had put Cebu there.
        assertEquals("Cebu", vm[MapCityViewModel::class.java].selected.value!!.name)
        assertTrue(vm[MapCityViewModel::class.java].cityList.value!!.isEmpty())
        // Each key touches only its own view model, so the "home" pick from earlier is still
        // Tokyo.
        assertEquals("Tokyo", vm[HomeCityViewModel::class.java].selected.value!!.name)
        // Searching again keeps the place cities in the order they were picked.
        picked("place", "Cebu"); picker("place")
        assertEquals(listOf("Manila", "Cebu"), vm[MapSelectCityViewModel::class.java].cityList.value!!.map(City::name))
    }
}
