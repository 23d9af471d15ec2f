/*
 * Drives the profile, user, settings and account screens in Robolectric against the backend
 * reached through `api`. A test creates or loads an account, signs it in and launches MainActivity
 * through start, then reaches a screen with go, a popup menu item or a row click. It then waits on
 * views and checks both the screen and the server's own copy through direct api calls. The
 * inherited `activity` field is the shared state: start sets it, and pick and current read it.
 * Popup menus and dialogs are read back as Robolectric's latest popup or latest dialog, so those
 * helpers must run right after the action that shows them.
 */
package travel.lemi.profile

import android.Manifest
import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.Auth
import travel.lemi.fragments.*
import travel.lemi.models.SettingsType
import java.time.Duration

/** My profile, another user's profile, settings and account. */
class ProfileJobsTest : JobTest() {

    /**
     * Stores the new activity in the inherited field, so a second call replaces the instance that
     * later current(activity) and pick calls see.
     */
    private fun start(account: Account): MainActivity {
        signIn(resident(account = account))
        activity = launchMain().get()
        return activity
    }

    /**
     * Calls start, so it relaunches MainActivity. Passing isUniversalPersonal false opens the
     * non-personal side. It returns only once the name view holds the account's name, which shows
     * the server's data has been bound.
     */
    private fun openProfile(account: Account): ProfileFragment {
        start(account)
        val f = go(R.id.profileFragment, Bundle().apply { putBoolean("isUniversalPersonal", false) }) as ProfileFragment
        waitFor { f.text(R.id.name) == account.user.name }
        return f
    }

    /**
     * Does not launch an activity, so the caller must already have run start. The wait ends when
     * the loading spinner is GONE; a missing view or spinner keeps it waiting.
     */
    private fun openUser(username: String): UserFragment {
        val f = go(R.id.userFragment, Bundle().apply { putString("username", username) }) as UserFragment
        waitFor { f.view?.findViewById<View>(R.id.loadingSpinner)?.visibility == View.GONE }
        return f
    }

    private fun settings(type: SettingsType) = go(R.id.settingsFragment, Bundle().apply { putSerializable("type", type) })

    /**
     * Returns null while the view is not created or the id is absent, so a waitFor condition keeps
     * polling instead of throwing.
     */
    private fun Fragment.text(id: Int) = view?.findViewById<TextView>(id)?.text?.toString()

    private fun clickRow(f: Fragment, title: String) {
        // Takes the first row whose title equals the given text and throws NoSuchElementException
        // when no row matches.
        rows(f.requireView().findViewById(R.id.rv)).first { it.findViewById<TextView>(R.id.title)?.text == title }.performClick()
        settle(300)
    }

    /** Picks an item of my profile's menu. */
    private fun pick(profile: ProfileFragment, item: Int): Fragment {
        // The click must come first: menuItem reads the latest popup menu, which only exists after
        // this tap. The item is then handed straight to onMenuItemClick instead of being tapped in
        // the popup.
        profile.requireView().findViewById<View>(R.id.ImgSetting).performClick()
        profile.onMenuItemClick(menuItem(item))
        settle(300)
        return current(activity)
    }

    private fun fromMenu(account: Account, item: Int) = pick(openProfile(account), item)

    private fun answerPassword(password: String) {
        // This dialog is the framework AlertDialog, not the appcompat one that confirmLeft
        // expects. Its password field is found by walking the decor view, because the EditText has
        // no id used here.
        val d = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        findEditText(d.window!!.decorView)!!.setText(password)
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        settle(200)
    }

    private fun save(f: Fragment) {
        // Runs the toolbar's save through onOptionsItemSelected with no settle afterwards, so
        // callers wait for the result themselves.
        f.onOptionsItemSelected(RoboMenuItem(R.id.save))
    }

    /**
     * Reads the server's record with a blocking call, so a test checks what was saved rather than
     * what the screen shows.
     */
    private fun meFromServer(account: Account) = api.getMe(account.token, "1").blockingFirst()

    private fun login(email: String, password: String): Account {
        // blockingFirst rethrows the server's error, so rejected credentials make login throw;
        // deleteAccount relies on this through runCatching.
        val r = api.loginEmail(email, password).blockingFirst()
        return Account(r.token, r.user, email, password)
    }

    private fun menuItem(id: Int) = ShadowPopupMenu.getLatestPopupMenu().menu.findItem(id)

    private fun str(id: Int, vararg args: Any) = context.getString(id, *args)

    /**
     * Assumes the latest dialog is an appcompat AlertDialog. The block and unblock confirmations
     * are accepted with the negative (left) button.
     */
    private fun confirmLeft() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

    // My profile shows what the server has for me: name, username, counts, lists. Once the timeline
    // holds a post of "Kape Manila", the header still shows my own name, username and city, also after
    // coming back; and so does another user's page.
    @Test
    fun viewMyProfile() {
        // A 4 GiB device: Robolectric reports no memory, which the app takes as too little for the timeline.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        // newAccount (not resident) gives an account with no prior follows, which is why the
        // following count below is "0".
        val me = newAccount("prof")
        val list = api.createList(me.token, "Weekend eats", false, false).blockingFirst()
        // A single post in a new list gives the profile timeline one row to wait for.
        api.postToFeed(me.token, list._id, "card-kape", "recommendation", "Good coffee", "1").blockingFirst()
        val f = openProfile(me)
        assertEquals("@${me.user.username}", f.text(R.id.username))
        assertEquals("0", f.text(R.id.tvFollowing))
        waitFor { f.view?.findViewById<View>(R.id.rv_list)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.fab).visibility)
        fun header(s: Fragment) = listOf(R.id.name, R.id.username, R.id.location).map { s.text(it) }
        fun timeline(s: Fragment) = waitFor { rows(s.requireView().findViewById(R.id.rv_postTimeline)).isNotEmpty() }
        timeline(f)
        assertEquals(listOf(me.user.name, "@${me.user.username}", "Manila"), header(f))
        pick(f, R.id.action_settings)
        // Popping with inclusive false keeps the same ProfileFragment, so f is reused to check
        // that its header survives the return.
        nav(activity).popBackStack(R.id.profileFragment, false)
        settle(300)
        timeline(f)
        assertEquals(listOf(me.user.name, "@${me.user.username}", "Manila"), header(f))

        val other = resident("kape")
        val theirs = api.createList(other.token, "Coffee", false, false).blockingFirst()
        api.postToFeed(other.token, theirs._id, "card-kape", "recommendation", "Good coffee", "1").blockingFirst()
        val u = openUser(other.user.username)
        timeline(u)
        assertEquals(listOf(other.user.name, "@${other.user.username}", "Manila"), header(u))
    }

    // Share my profile, copy link.
    @Test
    fun shareMyProfile() {
        val me = newAccount("share")
        val f = openProfile(me)
        f.requireView().findViewById<View>(R.id.ImgShare).performClick()
        settle(300)
        // single() fails the test if the share sheet is missing or shown twice. btn1 is the
        // copy-link action whose result is read from the clipboard.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ProfileShareActionSheetFragment>().single()
        sheet.requireView().findViewById<View>(R.id.btn1).performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.toString(), clip.contains("https://lemiapp.com/${me.user.username}"))
    }

    // A QR picture of a profile link opens that profile; "see my QR" shows my code.
    @Test
    fun scanQrOpensProfile() {
        val other = newAccount("qr")
        start(newAccount("scan"))
        // Camera permission is granted before the fragment opens, so the scanner can be used as
        // soon as the surface exists.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val f = go(R.id.qrCodeFragment) as QrCodeFragment
        // A drawable on iv_qr means my own code has been drawn, which covers the "see my QR" part.
        waitFor { f.requireView().findViewById<android.widget.ImageView>(R.id.iv_qr).drawable != null }
        val surface = f.requireView().findViewById<SurfaceView>(R.id.camera_view_barcode)
        // Calls surfaceCreated on each registered callback by hand, so the fragment gets the event
        // a real surface would send.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        // The frame encodes a profile address on another host; the test expects it to open that
        // user's page all the same.
        CameraSource.latest!!.deliverFrame(qr("https://app-host.example/${other.user.username}"))
        waitFor { current(activity) is UserFragment }
        val user = current(activity) as UserFragment
        waitFor { user.text(R.id.name) == other.user.name }
    }

    private fun qr(text: String): Bitmap {
        // Encodes the text into a 240 by 240 BitMatrix. Each set bit becomes a black pixel and
        // each clear bit a white one, giving a plain ARGB bitmap the scanner can read.
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) b.setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
        return b
    }

    // Another user's profile; block hides the follow button, unblock brings it back.
    @Test
    fun otherProfileBlockAndUnblock() {
        val other = newAccount("other")
        // 4 places, one of them recommended.
        val places = (1..4).map { api.addCustomPlace(other.token, "Spot $it", null, null, null, "$it street", 1, "121.0$it,14.6").blockingFirst()._id }
        val spots = api.createList(other.token, "Spots", false, false).blockingFirst()
        // All four places go into the list as one comma-joined string, which is why tvPosts shows
        // "4".
        api.changeListCards(other.token, spots._id, places.joinToString(",")).blockingFirst()
        // Only places[0] is recommended, which is why tvrecommended shows "1".
        api.postToFeed(other.token, spots._id, places[0], "recommendation", "Go", "1").blockingFirst()
        val me = newAccount("viewer")
        start(me)
        val f = openUser(other.user.username)
        assertEquals(other.user.name, f.text(R.id.name))
        assertEquals("4", f.text(R.id.tvPosts))
        assertEquals("1", f.text(R.id.tvrecommended))
        val follow = f.requireView().findViewById<View>(R.id.follow)
        assertEquals(View.VISIBLE, follow.visibility)

        f.requireView().findViewById<View>(R.id.btn_more_top).performClick()
        // While the user is not blocked, the menu offers block and hides unblock.
        assertTrue(menuItem(R.id.action_block).isVisible)
        assertFalse(menuItem(R.id.action_unblock).isVisible)
        f.onMenuItemClick(menuItem(R.id.action_block))
        settle(200)
        confirmLeft()
        // Polls the server's blocked flag, so the test proves the block was stored and not only
        // that the button hid.
        waitFor { api.getUser(me.token, other.user._id, null).blockingFirst().blocked }
        waitFor { follow.visibility == View.GONE }

        f.requireView().findViewById<View>(R.id.btn_more_top).performClick()
        assertTrue(menuItem(R.id.action_unblock).isVisible)
        f.onMenuItemClick(menuItem(R.id.action_unblock))
        settle(200)
        confirmLeft()
        waitFor { follow.visibility == View.VISIBLE }
        // No waitFor is needed here: the button reappearing above already followed the unblock's
        // completion.
        assertFalse(api.getUser(me.token, other.user._id, null).blockingFirst().blocked)
    }

    // Rules: a taken username shows the server's message and keeps the old one; a free one is saved.
    @Test
    fun editUsernameRules() {
        val me = newAccount("uname")
        start(me)
        val f = go(R.id.editUserNameFragment) as EditUserNameFragment
        val field = f.requireView().findViewById<EditText>(R.id.username)
        // "kape.manila" is a username already in use on the server, as the readBusinessStory test
        // opens it.
        field.setText("kape.manila")
        // Moves the main looper's clock 600 ms ahead, so delayed work posted after typing runs
        // before the message is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor { !f.text(R.id.username_error_txt).isNullOrEmpty() }
        assertTrue(f.text(R.id.username_error_txt) != str(R.string.looks_great))
        field.setText("abc")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // The three-character name gets the too-short message after the same clock advance, with
        // no server wait.
        assertEquals(str(R.string.username_too_short), f.text(R.id.username_error_txt))

        field.setText("kape.manila")
        save(f)
        // Saving the taken name shows the error again, and the server keeps the old username.
        waitFor { f.requireView().findViewById<View>(R.id.username_error_txt).visibility == View.VISIBLE }
        assertEquals(me.user.username, meFromServer(me).username)

        // The prefix plus the account's own username gives a name that is not yet taken.
        val fresh = "fresh_${me.user.username}"
        field.setText(fresh)
        save(f)
        waitFor { meFromServer(me).username == fresh }
    }

    // The edit-profile rows: the name row opens its screen; saving changes the server's name and the row.
    @Test
    fun editNameFromProfile() {
        val me = newAccount("ed")
        clickRow(fromMenu(me, R.id.action_editprofile), str(R.string.name))
        val f = current(activity) as EditNameFragment
        f.requireView().findViewById<EditText>(R.id.name).setText("Renamed Me")
        save(f)
        // Saving returns to the edit-profile SettingsFragment, whose name row must then show the
        // new value as its subtitle.
        waitFor { current(activity) is SettingsFragment }
        assertEquals("Renamed Me", meFromServer(me).name)
        val row = rows(current(activity).requireView().findViewById(R.id.rv)).first { it.findViewById<TextView>(R.id.title).text == str(R.string.name) }
        assertEquals("Renamed Me", row.findViewById<TextView>(R.id.subtitle).text.toString())
    }

    // Feedback from the profile menu reaches the server.
    @Test
    fun sendFeedback() {
        val me = newAccount("fb")
        api.createList(me.token, "No tutorial", false, false).blockingFirst()
        val f = openProfile(me)
        f.requireView().findViewById<View>(R.id.ImgSetting).performClick()
        f.onMenuItemClick(menuItem(R.id.action_feedback))
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.findViewById<EditText>(R.id.body).setText("Love it")
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // The only sign that the feedback was sent is the success toast, so the test polls for its
        // text.
        waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.feedback_submitted_message) }
    }

    // The countries a user posted in (none yet: the empty state).
    @Test
    fun vanityCountries() {
        val f = openProfile(newAccount("van"))
        f.requireView().findViewById<View>(R.id.llCountries).performClick()
        settle(300)
        val v = current(activity) as CountryVanityFragment
        // The progress bar must hide first; a brand-new account has posted in no country, so the
        // empty state is shown.
        waitFor { v.requireView().findViewById<View>(R.id.pb).visibility == View.GONE }
        assertEquals(View.VISIBLE, v.requireView().findViewById<View>(R.id.tv_empty_state).visibility)
    }

    // The style guide item shows for admins only.
    @Test
    fun styleGuideIsForAdmins() {
        val f = openProfile(newAccount("plain"))
        f.requireView().findViewById<View>(R.id.ImgSetting).performClick()
        // A freshly made account does not get the style guide item.
        assertFalse(menuItem(R.id.action_styleguide).isVisible)
    }

    // Log out from settings clears the session and opens the sign-in screens.
    @Test
    fun logOut() {
        clickRow(fromMenu(newAccount("out"), R.id.action_settings), str(R.string.logout))
        assertNull(Auth.getToken(context))
        // Climbs from the current destination through its parents; any ancestor with the auth id
        // means a sign-in screen is showing.
        assertTrue(generateSequence(nav(activity).currentDestination) { it.parent }.any { it.id == R.id.auth })
    }

    // Delete the account; a wrong password keeps it, the right one deletes it and signs out.
    @Test
    fun deleteAccount() {
        val me = newAccount("del")
        val f = fromMenu(me, R.id.action_settings)
        clickRow(f, str(R.string.delete_account))
        // A wrong password must produce the failure toast, and a fresh login proves the account is
        // still there.
        answerPassword("not-my-pass")
        waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.delete_account_failure) }
        assertEquals(me.user._id, login(me.email, me.password).user._id)
        // The same settings fragment f is reused for the second try, since the failed delete
        // leaves it on screen.
        clickRow(f, str(R.string.delete_account))
        answerPassword(me.password)
        waitFor { Auth.getToken(context) == null }
        // After deletion, login must throw, so runCatching yields a failure.
        assertTrue(runCatching { login(me.email, me.password) }.isFailure)
    }

    // Change password (mismatch and a wrong current one show their messages; then the new one
    // signs in); help opens the FAQ page.
    @Test
    fun changePasswordAndHelp() {
        val me = newAccount("pw")
        val profile = openProfile(me)
        clickRow(pick(profile, R.id.action_settings), str(R.string.change_password))
        val f = current(activity) as ChangePasswordFragment
        fun submit(old: String, new1: String, new2: String = new1) {
            listOf(R.id.oldpassword to old, R.id.newpassword1 to new1, R.id.newpassword2 to new2)
                .forEach { (id, v) -> f.requireView().findViewById<EditText>(id).setText(v) }
            f.requireView().findViewById<Button>(R.id.changeButton).performClick()
            settle(300)
        }
        fun alert() = (f.childFragmentManager.findFragmentByTag("dialog_alert") as DialogFragment?)?.arguments?.getString("message")
        // New passwords that do not match are rejected on the device, so the alert is read at once
        // without waiting.
        submit(me.password, "new-pass-2", "new-pass-3")
        assertEquals(str(R.string.password_not_valid), alert())
        submit("not-my-pass", "new-pass-2")
        // The wrong current password is rejected by the server, whose message arrives later, hence
        // the wait.
        waitFor { alert() == "Your current password is wrong" }
        submit(me.password, "new-pass-2")
        // Success leaves ChangePasswordFragment; the new password then signs in, which proves the
        // change was saved.
        waitFor { current(activity) !is ChangePasswordFragment }
        assertEquals(me.user._id, login(me.email, "new-pass-2").user._id)

        // Returns to the same profile fragment, so pick can open its menu again for help.
        nav(activity).popBackStack(R.id.profileFragment, false)
        settle(300)
        clickRow(pick(profile, R.id.action_help), str(R.string.faqs))
        val web = current(activity).requireView().findViewById<WebView>(R.id.faqWebView)
        assertEquals("https://blog.guide-app.example/faqs/?app=1", shadowOf(web).lastLoadedUrl)
    }

    // A visitor reads a business's story: the profile shows it, "read more" shows it with its locations.
    @Test
    fun readBusinessStory() {
        start(newAccount("reader"))
        val f = openUser("kape.manila")
        // The story header is the first business row that has a read-more button.
        val header = rows(f.requireView().findViewById(R.id.rv_business)).first { it.findViewById<View>(R.id.btn_read_more) != null }
        val text = "We started roasting beans in a garage in Ermita."
        assertEquals(text, header.findViewById<TextView>(R.id.tv_Story).text.toString())
        header.findViewById<View>(R.id.btn_read_more).performClick()
        settle(300)
        val story = current(activity) as ReadMoreStoryFragment
        assertEquals(text, rows(story.requireView().findViewById(R.id.rv_AllOurStory))[0].findViewById<TextView>(R.id.tv_AllStory).text.toString())
        // One location is expected, so the quantity string is built for a count of 1.
        assertEquals(context.resources.getQuantityString(R.plurals.location, 1, 1), story.text(R.id.tv_location_story))
    }

    // Modes: a legacy business gets the business profile with its settings button and no create-list button.
    @Test
    fun legacyBusinessProfile() {
        start(login("hello@kape-manila.test", "kape-pass-1"))
        // A legacy business account opens on its non-personal side, which must be a business
        // profile.
        val f = profileSide(false)
        assertBusiness(f, true)
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.business_btns_settings).visibility)
    }

    // Modes: a universal account's business side is a business profile without the legacy
    // settings button; its personal side is a personal profile.
    @Test
    fun universalProfileSides() {
        start(login("hello@sushi-ginza.test", "sushi-pass-1"))
        val business = profileSide(false)
        assertBusiness(business, true)
        // On a universal account the business side hides the legacy settings button.
        assertEquals(View.GONE, business.requireView().findViewById<View>(R.id.business_btns_settings).visibility)
        assertBusiness(profileSide(true), false)
    }

    /**
     * isUniversalPersonal picks which side of the profile opens. The loading spinner hiding marks
     * the point where the view reflects the loaded account.
     */
    private fun profileSide(personal: Boolean): Fragment {
        val f = go(R.id.profileFragment, Bundle().apply { putBoolean("isUniversalPersonal", personal) })
        waitFor { f.requireView().findViewById<View>(R.id.loadingSpinner).visibility == View.GONE }
        return f
    }

    /**
     * A business profile shows rv_business and hides the create-list fab and the personal header;
     * a personal profile is the reverse. All three are checked together so a mixed state fails.
     */
    private fun assertBusiness(f: Fragment, business: Boolean) {
        val v = f.requireView()
        assertEquals(business, v.findViewById<View>(R.id.rv_business).visibility == View.VISIBLE)
        assertEquals(!business, v.findViewById<View>(R.id.fab).visibility == View.VISIBLE)
        assertEquals(!business, v.findViewById<View>(R.id.ll_personal_header).visibility == View.VISIBLE)
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null when the
     * tree holds none.
     */
    private fun findEditText(v: View): EditText? = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEditText(v.getChildAt(it)) }
        else -> null
    }
}
