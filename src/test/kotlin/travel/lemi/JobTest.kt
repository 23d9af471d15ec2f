package travel.lemi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import org.robolectric.RuntimeEnvironment
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.StubBackend
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.User
import java.util.UUID

/**
 * Base of the job tests: one replacement backend for the whole run, the app pointed at it, and
 * helpers that sign a user up through the API and drive the app until the io threads have answered.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {

    companion object {
        val backend: StubBackend by lazy {
            StubBackend().start().also {
                System.setProperty("lemi.api.base", it.baseUrl)
                System.setProperty("unsplash.base", it.baseUrl.removeSuffix("api/") + "unsplash")
            }
        }

        /** Picasso's instance outlives a test, like the backend: it is set once. */
        private var picassoSet = false
    }

    init {
        backend
    }

    /**
     * A device has an ANDROID_ID (the analytics call sends it); Robolectric's is unset. Picasso's
     * instance is set up by its library's manifest provider, which Robolectric doesn't start.
     */
    @Before
    fun device() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        if (!picassoSet) {
            Picasso.setSingletonInstance(Picasso.Builder(context).build())
            picassoSet = true
        }
    }

    val context get() = RuntimeEnvironment.getApplication() as App

    /** The raw API (no schedulers), for test setup on the test thread. */
    val api by lazy { ApiManager.create() }

    data class Account(val token: String, val user: User, val email: String, val password: String)

    /** Registers a new user with a unique username through the API. */
    fun newAccount(prefix: String = "user"): Account {
        val tag = UUID.randomUUID().toString().take(6)
        val email = "$prefix.$tag@mail.test"
        val result = api.registerUserWithEmail(email, "$prefix $tag", "${prefix}_$tag", "secret-pass-1", "", "n", 0, 0)
            .blockingFirst()
        return Account(result.token, result.user, email, "secret-pass-1")
    }

    /** The account (a new one by default) living in Manila: one without a home city is sent to the location screens. */
    fun resident(prefix: String = "user", account: Account = newAccount(prefix)): Account {
        api.setLocation(account.token, "city_manila", null).blockingFirst()
        return account.copy(user = api.getMe(account.token, "1").blockingFirst())
    }

    /** Lays the list out on a tall screen, so that every row is bound, and returns the row views. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Stores the account as the signed-in user, as a login would. */
    fun signIn(account: Account) = Auth.setTokenUser(context, account.token, account.user)

    /** Runs the main looper until the condition holds (network answers arrive through it). */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
            Thread.sleep(20)
        }
    }

    /** Lets pending network calls finish without waiting for a condition. */
    fun settle(ms: Long = 600) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The main window a test drives. */
    lateinit var activity: MainActivity

    /** Navigates the main window to [dest] and returns the screen it shows. */
    fun go(dest: Int, args: Bundle? = null): Fragment {
        nav(activity).navigate(dest, args)
        settle(300)
        return current(activity)
    }

    fun launchMain(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { settle() }

    fun nav(activity: Activity): NavController = Navigation.findNavController(activity, R.id.nav_host_fragment)

    /** The fragment shown by the nav host. */
    fun current(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()
}
