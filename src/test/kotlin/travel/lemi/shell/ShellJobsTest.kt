/*
 * Checks MainActivity's start-up routing and its navigation chrome. The tests cover which
 * destination opens with or without a stored session, and when the bottom bar and the create
 * button show. Sessions come either from signIn with a resident or from an api login saved through
 * Auth.setTokenUser. Each test then launches MainActivity and asserts on the NavController's
 * current destination, calling settle after each navigation step.
 */
package travel.lemi.shell

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.Auth

/**
 * Launch and routing, bottom navigation, top bar.
 */
class ShellJobsTest : JobTest() {

    /**
     * Shorthand for the bottom navigation view of the launched activity.
     */
    private fun MainActivity.bar() = findViewById<BottomNavigationView>(R.id.bottomNavigation)

    @Test
    fun launchWithoutTokenShowsWelcome() {
        val activity = launchMain().get()
        assertEquals(R.id.welcomeFragment, nav(activity).currentDestination!!.id)
        assertEquals(View.GONE, activity.bar().visibility)
    }

    @Test
    fun launchWithTokenShowsHomeAfterFetchingUserAndFlags() {
        val account = resident("shell")
        signIn(account)
        // Flags are reset to an empty object first, so the wait below only passes once launch has
        // stored flags containing the test flag.
        Auth.setFlags(context, "{}")
        val activity = launchMain().get()
        assertEquals(R.id.homeFragment, nav(activity).currentDestination!!.id)
        waitFor { Auth.getFlags(context)?.contains("FLAG_ANDROID_ROTATION_TEST") == true }
        // The stored user must carry its collections after launch, which shows the full user was
        // fetched too.
        assertNotNull(Auth.user(context)?.collections)
    }

    @Test
    fun eachBottomItemOpensItsDestinationWithTheBarShown() {
        signIn(resident("tabs"))
        val activity = launchMain().get()
        // Discover opens its first tab, the posts feed.
        for ((id, shown) in listOf(R.id.discoverFragment to R.id.feedFragment, R.id.marketFragment to R.id.marketFragment,
                R.id.notificationsFragment to R.id.notificationsFragment, R.id.emptyFragment to R.id.emptyFragment, R.id.homeFragment to R.id.homeFragment)) {
            // Setting selectedItemId drives the same navigation as tapping that tab.
            activity.bar().selectedItemId = id
            settle(300)
            assertEquals(shown, nav(activity).currentDestination!!.id)
            assertEquals(View.VISIBLE, activity.bar().visibility)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fabCreate).visibility)
        }
    }

    @Test
    fun screensOutsideTheBarHideItAndTheCreateButton() {
        signIn(resident("nobar"))
        val activity = launchMain().get()
        // Navigates directly to a destination that has no bar item.
        nav(activity).navigate(R.id.walletFragment)
        settle(300)
        assertEquals(View.GONE, activity.bar().visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fabCreate).visibility)
    }

    @Test
    fun legacyBusinessAccountsLoseTheCreateSlotAndButton() {
        val business = api.loginEmail("hello@kape-manila.test", "kape-pass-1", "1").blockingFirst()
        Auth.setTokenUser(context, business.token, business.user)
        val activity = launchMain().get()
        // The account must be a business one that is not universal; a null isUniversal also counts
        // as not universal here.
        assertTrue(business.user.isBusiness && business.user.isUniversal != true)
        // The create slot is the emptyFragment menu item, which is expected hidden rather than
        // absent.
        assertFalse(activity.bar().menu.findItem(R.id.emptyFragment).isVisible)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fabCreate).visibility)
    }

    @Test
    fun topBarSearchAndProfileReachTheirScreens() {
        signIn(resident("top"))
        val activity = launchMain().get()
        // Search is opened from the notifications tab, then home is selected again before the
        // profile button is tapped.
        activity.bar().selectedItemId = R.id.notificationsFragment
        settle(300)
        activity.findViewById<View>(R.id.search).performClick()
        settle(300)
        assertEquals(R.id.searchFragment, nav(activity).currentDestination!!.id)
        activity.bar().selectedItemId = R.id.homeFragment
        settle(300)
        activity.findViewById<View>(R.id.topBarProfileBtn).performClick()
        settle(300)
        assertEquals(R.id.profileFragment, nav(activity).currentDestination!!.id)
        // The lists screen must offer the title accessory button that leads to city search.
        nav(activity).navigate(R.id.listsFragment)
        settle(300)
        activity.findViewById<View>(R.id.titleAccessoryButton).performClick()
        settle(300)
        assertEquals(R.id.citySearchFragment, nav(activity).currentDestination!!.id)
    }

    @Test
    fun universalAccountsGetTheBusinessPersonalPopup() {
        val universal = api.loginEmail("hello@sushi-ginza.test", "sushi-pass-1", "1").blockingFirst()
        Auth.setTokenUser(context, universal.token, universal.user)
        val activity = launchMain().get()
        // profileButtonTapped is called directly. For a universal account it must show the popup
        // instead of navigating.
        activity.profileButtonTapped()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.universal_popup).visibility)
        activity.findViewById<View>(R.id.btn_universal_popup_personal).performClick()
        settle(300)
        assertEquals(R.id.profileFragment, nav(activity).currentDestination!!.id)
        // Choosing personal must pass isUniversalPersonal as true to the profile destination.
        assertEquals(true, nav(activity).currentBackStackEntry!!.arguments!!.getBoolean("isUniversalPersonal"))
    }
}
