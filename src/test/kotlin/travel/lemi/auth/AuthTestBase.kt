/*
 * Gives the auth and location job tests one way to launch MainActivity and drive whatever screen
 * is current by view id. start must run first, because it stores the launched activity and
 * replaces the nav host's fragment factory. Every view helper then looks views up in
 * current(activity). click settles after acting and alertShows waits, so a caller can assert
 * straight after them. phoneAccount registers a phone user through the api, reading the one-time
 * code that backend recorded for that number.
 */
package travel.lemi.auth

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.Auth
import java.time.Duration
import kotlin.random.Random

/** Screens and helpers shared by the auth and location job tests. */
abstract class AuthTestBase : JobTest() {

    /** Opens the app signed out (welcome); screens of other parts become blank fragments. */
    fun start(): MainActivity {
        activity = launchMain().get()
        // Fragments inside the nav host are built by its child fragment manager, so the factory
        // has to be swapped there and not on the activity's own manager.
        val fm = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        val base = fm.fragmentFactory
        // The previous factory still builds any class whose simple name is in OWN. Any other class
        // gets an empty Fragment, so only the listed screens run their real code.
        fm.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className.substringAfterLast('.') in OWN) base.instantiate(classLoader, className) else Fragment()
        }
        return activity
    }

    /**
     * requireView throws if the current fragment has no view yet. T is not checked here, so a
     * wrong type only fails where the caller uses the result as T.
     */
    fun <T : View> v(id: Int): T = current(activity).requireView().findViewById(id)
    fun type(id: Int, text: String) = v<EditText>(id).setText(text)
    /**
     * settle(300) runs after every click, so the caller's next check sees what the click caused.
     */
    fun click(id: Int) { v<View>(id).performClick(); settle(300) }
    /**
     * Advances the main looper's clock by ms and runs work posted to it that falls due in that
     * time.
     */
    fun tick(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    fun at(dest: Int) = waitFor { nav(activity).currentDestination?.id == dest }
    fun s(id: Int, vararg a: Any) = context.getString(id, *a)
    fun alert(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    /** The latest alert shows the text as its message or (ForgotPasswordFragment) its title. */
    fun alertShows(text: String) = waitFor {
        // With no dialog yet, let yields null and "== true" turns that into false, so the wait
        // goes on until an alert appears.
        ShadowAlertDialog.getLatestAlertDialog()?.let { alert() == text || shadowOf(it).title.toString() == text } == true
    }
    fun phoneField(country: Int, number: String) {
        v<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(country)
        type(R.id.phone, number)
    }
    /**
     * nextInt's upper bound is exclusive, so exactly seven digits follow the prefix; for example
     * 1234567 gives "9171234567".
     */
    fun newNumber() = "917" + Random.nextInt(1_000_000, 9_999_999)

    /** A user registered with a confirmed phone number (+63 number). */
    fun phoneAccount(number: String): String {
        // The order is required: send the code, check it with the value backend recorded for this
        // number, then register. The !! fails the test if no code was recorded.
        api.sendOTP("63", number).blockingFirst()
        api.registerCheckOTP("63", number, backend.lastCode("63", number)!!).blockingFirst()
        api.registerUserWithPhone("63", number, "Phone User", "ph_$number", "phone-pass-1", "", "n", 0, 0).blockingFirst()
        return number
    }

    /** Login/register success restarts the activity with a stored session. */
    fun restartedSignedIn() {
        waitFor { activity.isFinishing }
        assertNotNull(Auth.getToken(context))
        // nextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    companion object {
        /**
         * Compared against the simple class name in start. A screen left out of this set shows up
         * as an empty Fragment.
         */
        val OWN = setOf(
            "WelcomeFragment", "LoginFragment", "LoginEmailFragment", "LoginPhoneFragment", "RegisterFragment",
            "RegisterEmailFragment", "RegisterPhoneFragment", "RegisterCredentialsFragment", "CompleteProfileFragment",
            "PinFragment", "ForgotPasswordFragment", "ForgotPhonePasswordFragment", "SetPasswordFragment",
            "LocationAccessFragment", "LocationSettingsFragment", "CitySearchFragment"
        )
    }
}
