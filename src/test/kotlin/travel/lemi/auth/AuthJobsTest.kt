/*
 * Drives the sign-in flows in MainActivity against the shared replacement backend. Each test
 * clicks and types through the screens and checks several outcomes: the navigation destination
 * reached, the alert texts, the user Auth stores, and the codes the backend recorded. Messages
 * that come from the server are matched as literal strings, while checks made on the device are
 * matched against string resources. Emails, usernames and numbers carry random or fresh tags, so
 * repeated runs against the one backend don't collide.
 */
package travel.lemi.auth

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import travel.lemi.R
import travel.lemi.api.Auth
import travel.lemi.fragments.LoginFragmentArgs
import travel.lemi.fragments.RegisterFragmentArgs
import travel.lemi.fragments.WelcomeFragment
import travel.lemi.fragments.WelcomeItemFragment
import kotlin.random.Random

/** Welcome, sign-in, registration and password reset. */
class AuthJobsTest : AuthTestBase() {

    /**
     * Selects a tab of the main TabLayout and waits 300 ms for the screen to switch. Tab 0 holds
     * the email screens and tab 1 the phone screens, as the tests below assert.
     */
    fun tab(i: Int) { activity.findViewById<TabLayout>(R.id.tabs_main).getTabAt(i)!!.select(); settle(300) }

    @Test
    fun welcomeCarouselLeadsToRegisterAndLogin() {
        start()
        assertTrue(current(activity) is WelcomeFragment)
        val pager = v<ViewPager>(R.id.slideshow)
        // Four carousel pages, with one dot per page asserted further down.
        assertEquals(4, pager.adapter!!.count)
        val first = current(activity).childFragmentManager.fragments.filterIsInstance<WelcomeItemFragment>().first()
        // Polls because the first page's message, the welcome text formatted with Manila, may only
        // be set after the page appears.
        waitFor { first.requireView().findViewById<TextView>(R.id.tv_message).text.toString() == s(R.string.welcome_screen1_text, "Manila") }
        pager.currentItem = 2
        settle(100)
        assertEquals(4, v<LinearLayout>(R.id.tabDots).childCount)
        // On page 2 the register button's tint equals entry 2 of the dot colour array, so the
        // button colour follows the current page.
        assertEquals(context.resources.getIntArray(R.array.array_dot_active)[2], v<Button>(R.id.registerButton).backgroundTintList!!.defaultColor)
        // Each disclaimer link opens its own page. Popping the back stack returns to the welcome
        // screen for the next check.
        click(R.id.disclaimerLink1); at(R.id.termsFragment); nav(activity).popBackStack(); settle(100)
        click(R.id.disclaimerLink2); at(R.id.privacyFragment); nav(activity).popBackStack(); settle(100)

        click(R.id.loginButton)
        at(R.id.loginEmailFragment)
        // The tab bar shows on the login screens. The tabs then swap between email and phone, and
        // the register button leads to the same pair of registration screens.
        assertEquals(View.VISIBLE, activity.findViewById<TabLayout>(R.id.tabs_main).visibility)
        tab(1)
        at(R.id.loginPhoneFragment)
        tab(0)
        at(R.id.loginEmailFragment)
        click(R.id.registerButton)
        at(R.id.registerEmailFragment)
        tab(1)
        at(R.id.registerPhoneFragment)
    }

    // Register and login opened through their declared tabPosition argument open the tab it names.
    @Test
    fun tabPositionArgumentOpensThePhoneTab() {
        start()
        nav(activity).navigate(R.id.registerFragment, RegisterFragmentArgs(1).toBundle())
        // Tab 1 given as the argument opens the phone screen for both register and login.
        at(R.id.registerPhoneFragment)
        nav(activity).navigate(R.id.loginFragment, LoginFragmentArgs(1).toBundle())
        at(R.id.loginPhoneFragment)
    }

    @Test
    fun googleSignInNewUserGoesToLocationAccessKnownUserGoesHome() {
        start()
        click(R.id.sign_in_button)
        // The sign-in button starts an activity for result with the stub action. The test answers
        // that request itself with an email and an id token, so no account picker is involved.
        val req = shadowOf(activity).nextStartedActivityForResult
        assertEquals("stub.google.SIGN_IN", req.intent.action)
        // A random email makes a new user, who has no home city and so lands on location access.
        val email = "g${Random.nextInt(100000)}@mail.test"
        shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, Intent().putExtra("email", email).putExtra("idToken", "tok"))
        at(R.id.locationAccessFragment)
        assertEquals(email, Auth.user(context)!!.email)

        // A user with a home city (seeded business account) lands on home.
        Auth.clearAllPreferences(context)
        // Auth.clearAllPreferences above removes the stored user, so this second start begins
        // signed out. The seeded account already has a home city and goes straight to home.
        start()
        click(R.id.sign_in_button)
        val again = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK,
            Intent().putExtra("email", "hello@kape-manila.test").putExtra("idToken", "tok"))
        at(R.id.homeFragment)
    }

    @Test
    fun googleButtonHiddenOnTestLabDevice() {
        // With the system setting firebase.test.lab set to true before start, the welcome screen
        // hides the Google button.
        Settings.System.putString(context.contentResolver, "firebase.test.lab", "true")
        start()
        assertEquals(View.GONE, v<View>(R.id.sign_in_button).visibility)
    }

    @Test
    fun loginWithEmailAndPassword() {
        val account = newAccount("mail")
        start()
        click(R.id.loginButton)
        at(R.id.loginEmailFragment)
        // Submitting with both fields empty gives the required-fields alert from resources.
        click(R.id.loginButton)
        alertShows(s(R.string.email_password_required))
        type(R.id.email, account.email)
        type(R.id.password, "wrong-pass")
        click(R.id.loginButton)
        // The server's wrong-credentials text reaches the alert word for word.
        alertShows("Wrong email or password")
        type(R.id.password, account.password)
        click(R.id.loginButton)
        restartedSignedIn()
        assertEquals(account.user._id, Auth.user(context)!!._id)
    }

    @Test
    fun loginWithPhoneAndPassword() {
        // The number is registered beforehand. The test later expects the username ph_ plus the
        // number and the password phone-pass-1.
        val number = phoneAccount(newNumber())
        start()
        click(R.id.loginButton)
        tab(1)
        at(R.id.loginPhoneFragment)
        click(R.id.loginButton)
        alertShows(s(R.string.phone_required))
        // A two-digit number after country code 63 gets the invalid-number alert, which differs
        // from the empty-field one.
        phoneField(63, "12")
        click(R.id.loginButton)
        alertShows(s(R.string.valid_phone_number))
        phoneField(63, number)
        type(R.id.password, "bad-pass")
        click(R.id.loginButton)
        alertShows("Wrong phone number or password")
        type(R.id.password, "phone-pass-1")
        click(R.id.loginButton)
        restartedSignedIn()
        assertEquals("ph_$number", Auth.user(context)!!.username)
    }

    /** The credentials screen: type, let the 500 ms debounce pass, wait for the check. */
    fun credentials(username: String, password: String) {
        type(R.id.username, username)
        type(R.id.password, password)
        tick(600)
        // The label is empty until the username check answers, so a non-empty label is taken as
        // that answer.
        waitFor { v<TextView>(R.id.username_error_txt).text.isNotEmpty() }
    }

    @Test
    fun registerWithEmail() {
        val taken = newAccount("taken")
        start()
        click(R.id.registerButton)
        at(R.id.registerEmailFragment)
        click(R.id.continueButton)
        alertShows(s(R.string.must_provide_email))
        type(R.id.email, taken.email)
        click(R.id.continueButton)
        // An email already in use is refused by the server, and the flow stays on the email
        // screen.
        alertShows("This email is already registered")
        // A six-digit tag keeps both the email and the username new on the shared backend.
        val tag = Random.nextInt(100000, 999999)
        type(R.id.email, "new$tag@mail.test")
        click(R.id.continueButton)
        at(R.id.registerCredentialsFragment)
        credentials(taken.user.username, "abcdef")
        assertEquals("This username is already taken", v<TextView>(R.id.username_error_txt).text.toString())
        credentials("newuser$tag", "abcdef")
        assertEquals(s(R.string.looks_great), v<TextView>(R.id.username_error_txt).text.toString())
        click(R.id.continueButton)
        at(R.id.completeProfileFragment)
        click(R.id.completeButton)
        alertShows(s(R.string.please_enter_name))
        type(R.id.name, "New User")
        // Picks the second pronoun entry. The profile then completes once a name is set.
        v<Spinner>(R.id.pronouns).setSelection(1)
        click(R.id.completeButton)
        at(R.id.locationAccessFragment)
        // Reads the user back through the raw API to prove the server stored the chosen username
        // and email.
        val me = api.getMe(Auth.getToken(context)!!, "1").blockingFirst()
        assertEquals("newuser$tag", me.username)
        assertEquals("new$tag@mail.test", me.email)
    }

    @Test
    fun usernameAndPasswordRules() {
        start()
        click(R.id.registerButton)
        type(R.id.email, "rules${Random.nextInt(100000)}@mail.test")
        click(R.id.continueButton)
        at(R.id.registerCredentialsFragment)
        // Three characters is too short for both fields, and both labels report it from one check.
        credentials("abc", "abc")
        assertEquals(s(R.string.username_too_short), v<TextView>(R.id.username_error_txt).text.toString())
        assertEquals(s(R.string.password_too_short), v<TextView>(R.id.password_error_txt).text.toString())
        // A space and an @ each get their own username message.
        credentials("my name", "abcdef")
        assertEquals(s(R.string.username_special_chars_space), v<TextView>(R.id.username_error_txt).text.toString())
        credentials("me@home", "abcdef")
        assertEquals(s(R.string.username_special_chars_at), v<TextView>(R.id.username_error_txt).text.toString())
        // Continue with a rejected username shows an alert instead of moving on. The next case
        // does the same for an empty password.
        click(R.id.continueButton)
        alertShows(s(R.string.valid_username))
        credentials("fine_name${Random.nextInt(1000)}", "")
        click(R.id.continueButton)
        alertShows(s(R.string.valid_password))
        // After both refusals the flow is still on the credentials screen.
        assertEquals(R.id.registerCredentialsFragment, nav(activity).currentDestination!!.id)
    }

    /** Register phone screen: number, continue, confirm in the dialog (its left button). */
    fun requestCode(number: String) {
        phoneField(63, number)
        click(R.id.continueButton)
        // Polls until the latest dialog is a showing AlertDialog, because it only appears after
        // the continue click has been handled.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle(300)
    }

    fun openRegisterPhone() {
        start()
        click(R.id.registerButton)
        tab(1)
        at(R.id.registerPhoneFragment)
    }

    @Test
    fun registerWithPhoneAndSmsCode() {
        val number = newNumber()
        openRegisterPhone()
        click(R.id.continueButton)
        alertShows(s(R.string.phone_required_blank))
        requestCode(number)
        at(R.id.pinFragment)
        // A wrong code keeps the pin screen and shows the check-the-code message.
        type(R.id.pin, "0000")
        waitFor { v<TextView>(R.id.result).text.toString() == s(R.string.check_code_is_correct) }
        // The backend keeps the last code it issued for country code 63 and this number. Typing
        // that code verifies the number and moves on to credentials.
        type(R.id.pin, backend.lastCode("63", number)!!)
        waitFor { v<TextView>(R.id.result).text.toString() == s(R.string.number_verified) }
        at(R.id.registerCredentialsFragment)
        credentials("phone$number", "secret1")
        click(R.id.continueButton)
        at(R.id.completeProfileFragment)
        type(R.id.name, "Phone Person")
        click(R.id.completeButton)
        at(R.id.locationAccessFragment)
        assertEquals("phone$number", Auth.user(context)!!.username)
    }

    @Test
    fun sixthSmsIn24HoursIsRefusedOlderOnesAgeOut() {
        val now = System.currentTimeMillis()
        // Five send times stored 1 to 5 minutes ago (now minus 60,000 ms times 1 through 5) fill
        // the allowance for 24 hours. The sixth request is therefore refused on the device: the
        // backend issues no code, and the phone screen stays.
        Auth.setVerifyTimestamps(context, List(5) { now - 60_000L * (it + 1) })
        val number = newNumber()
        openRegisterPhone()
        requestCode(number)
        alertShows(s(R.string.you_have_exceeded_the_number))
        assertNull(backend.lastCode("63", number))
        assertEquals(R.id.registerPhoneFragment, nav(activity).currentDestination!!.id)

        // The same five times moved back by a further 86,400,000 ms (24 hours) are just over a day
        // old. They age out, the request goes through, and only the new send time remains, which
        // gives a size of 1.
        Auth.setVerifyTimestamps(context, List(5) { now - 86_400_000L - 60_000L * (it + 1) })
        openRegisterPhone()
        requestCode(number)
        at(R.id.pinFragment)
        assertNotNull(backend.lastCode("63", number))
        assertEquals(1, Auth.getVerifyTimestamps(context).size)
    }

    @Test
    fun resetPasswordByEmail() {
        val account = newAccount("forgot")
        start()
        click(R.id.loginButton)
        // The unknown email typed on the login screen carries into the forgot screen, so reset at
        // once brings the server's no-account message.
        type(R.id.email, "nobody${Random.nextInt(100000)}@mail.test")
        click(R.id.forgotButton)
        at(R.id.forgotPasswordFragment)
        click(R.id.resetButton)
        alertShows("No account uses this email")
        // An empty email is refused with the alert from resources.
        type(R.id.email, "")
        click(R.id.resetButton)
        alertShows(s(R.string.please_enter_your_email))
        type(R.id.email, account.email)
        click(R.id.resetButton)
        // Success swaps the reset layout for the success layout, and the backend records a reset
        // code for that email.
        waitFor { v<View>(R.id.layout_success).visibility == View.VISIBLE }
        assertEquals(View.GONE, v<View>(R.id.layout_reset).visibility)
        assertNotNull(backend.lastResetCode(account.email))
    }

    @Test
    fun resetPasswordByPhoneCodeThenSetNewPassword() {
        val number = phoneAccount(newNumber())
        start()
        click(R.id.loginButton)
        tab(1)
        at(R.id.loginPhoneFragment)
        phoneField(63, number)
        click(R.id.forgotButton)
        at(R.id.forgotPhonePasswordFragment)
        // The number typed on phone login carries into the forgot screen. Only the digits are
        // compared, so any formatting of the field is ignored.
        assertEquals(number, v<EditText>(R.id.phone).text.toString().filter { it.isDigit() })
        // On the forgot-phone screen the send button has the id loginButton.
        click(R.id.loginButton)
        at(R.id.pinFragment)
        type(R.id.pin, backend.lastCode("63", number)!!)
        at(R.id.setPasswordFragment)
        // A token is stored once the code checks out, before the new password is chosen.
        assertNotNull(Auth.getToken(context))
        click(R.id.btn_confirm_set_new_pw)
        // Confirming with no password gives the required alert. A new password then leads home.
        alertShows(s(R.string.password_required))
        type(R.id.et_password, "brand-new-pass")
        click(R.id.btn_confirm_set_new_pw)
        at(R.id.homeFragment)
        // Logging in through the raw API with the new password shows that the server changed it.
        assertEquals("ph_$number", api.loginPhone("63", number, "brand-new-pass").blockingFirst().user.username)
    }

    @Test
    fun forgotPhoneWithUnknownNumberShowsServerMessage() {
        start()
        click(R.id.loginButton)
        tab(1)
        phoneField(63, newNumber())
        click(R.id.forgotButton)
        at(R.id.forgotPhonePasswordFragment)
        click(R.id.loginButton)
        // An unknown number gets the server's own message.
        alertShows("No account uses this phone number")
    }
}
