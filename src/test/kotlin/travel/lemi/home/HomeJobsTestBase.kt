/*
 * Shared setup for the home and search tests: openHome() signs in a fresh user whose city is
 * Manila and lands on HomeFragment. url() and page() read the home web view's last loaded URL and
 * its "Android" bridge through Robolectric's WebView shadow. Every openHome() call replaces me,
 * which tests read afterwards.
 */
package travel.lemi.home

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import org.robolectric.Shadows.shadowOf
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.fragments.HomeFragment

/** Opens the app on home for a new user whose home city is Manila; other parts' screens stay blank. */
abstract class HomeJobsTestBase : JobTest() {

    lateinit var me: Account
    /**
     * prepare runs after the city is set and before sign-in, and the user is reread with getMe, so
     * the signed-in user reflects prepare's changes. When a position is given, location
     * permissions are granted and that fix is simulated before launch.
     */
    fun openHome(vararg real: Class<out Fragment>, position: LatLng? = null, prepare: (Account) -> Unit = {}): HomeFragment {
        me = newAccount("home")
        api.setLocation(me.token, "city_manila", null).blockingFirst()
        prepare(me)
        signIn(me.copy(user = api.getMe(me.token, "1").blockingFirst()))
        position?.let {
            shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = it.latitude; longitude = it.longitude }
            shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        }
        activity = launchMain().get()
        activity.keepScreens(HomeFragment::class.java, *real)
        return current(activity) as HomeFragment
    }

    fun url(home: HomeFragment): String? = shadowOf(home.requireView().findViewById<WebView>(R.id.wv_home)).lastLoadedUrl

    /** The page's bridge, called as the page would call it. */
    fun page(home: HomeFragment) =
        shadowOf(home.requireView().findViewById<WebView>(R.id.wv_home)).getJavascriptInterface("Android") as HomeFragment.JavaScriptInterface

    fun backHome() {
        // Pops back to home and keeps it on the stack, since inclusive is false.
        nav(activity).popBackStack(R.id.homeFragment, false)
        settle(100)
    }
}
