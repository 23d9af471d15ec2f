/*
 * Runs the post detail screen end to end under Robolectric, against the backend reached through
 * api. Each test builds its data with post(), which makes a one-post list. openPost() then signs a
 * different account in, launches MainActivity and navigates to PostFragment with that post as its
 * argument. The tests tap views and sheets, then check both the screen and the server's state read
 * back through api. The activity field is shared: openPost() or launchMain assigns it, and at(),
 * sheet() and the back-stack checks read it, so it must be set before they run; taps inside action
 * sheets act only after later() advances the main looper.
 */
package travel.lemi.feed

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.text.Spannable
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import travel.lemi.fragments.AddOverlayFragment
import travel.lemi.fragments.PostFragment
import travel.lemi.fragments.PostFragmentArgs
import travel.lemi.fragments.PostMoreActionSheetFragment
import travel.lemi.fragments.ShareActionSheetFragment
import travel.lemi.models.Card
import travel.lemi.models.Post
import travel.lemi.util.TextViewLinkHandler
import java.time.Duration

/** The post screen, its sheets and the comments. */
class PostJobsTest : JobTest() {

    /** A new list of [acc] holding one post about [card]; returns that post as the feed serves it. */
    private fun post(acc: Account, card: String, text: String): Post {
        // The name keeps only the first 12 characters of text, so "Lovely flat white" gives the
        // list "Picks Lovely flat ". A fresh list per call means each list holds exactly one post,
        // which the lookup below relies on.
        val list = api.createList(acc.token, "Picks ${text.take(12)}", false, false).blockingFirst()
        api.postToFeed(acc.token, list._id, card, "recommendation", text, "1").blockingFirst()
        // Only the first 100 posts of the feed are searched; if the new post is not among them,
        // first throws NoSuchElementException and the test fails here. Matching by list id is
        // enough because the list was created just above.
        return api.getPosts(acc.token, 0, 0, 100, null).blockingFirst().first { it.relatedCollection._id == list._id }
    }

    /**
     * The viewer passes through resident() before signIn. The call replaces activity with a new
     * MainActivity, so views taken from an earlier activity no longer belong to the one on screen.
     * The cast throws if anything other than PostFragment is on top after the 300 ms settle.
     */
    private fun openPost(viewer: Account, p: Post): PostFragment {
        signIn(resident(account = viewer))
        activity = launchMain().get()
        nav(activity).navigate(R.id.postFragment, PostFragmentArgs(post = p).toBundle())
        settle(300)
        return current(activity) as PostFragment
    }

    /**
     * The lookup result is dereferenced directly, so an id absent from this view throws a
     * NullPointerException rather than giving empty text.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads activity at each check, so it follows whichever MainActivity the test launched last.
     */
    private fun at(destination: Int) = waitFor { nav(activity).currentDestination?.id == destination }

    /** Runs the sheets' taps, which act 300 ms later. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * last() picks the most recently added sheet of that type, which matters when a test opens the
     * same sheet twice. It throws if no such sheet is attached yet.
     */
    private inline fun <reified T : DialogFragment> sheet(): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    /**
     * Rows get view holders only once the list is measured and laid out, so after scrolling the
     * list is given an exact 20000 by 4000 size and laid out. If position i still has no holder,
     * the !! throws.
     */
    private fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 20000, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Taps the link in this text that starts with [prefix], through the text's own link handler. */
    private fun TextView.tapLink(prefix: String) {
        // The cast fails unless the links were applied as spans. Among the URLSpan urls, the first
        // starting with prefix is passed on, and first throws when none matches.
        val s = text as Spannable
        (movementMethod as TextViewLinkHandler).onLinkClick(s.getSpans(0, s.length, URLSpan::class.java).map { it.url }.first { it.startsWith(prefix) })
    }

    /**
     * Three accounts take part: the poster, another who posts about the same place, and a reader
     * who opens the first post. Liking twice must bring the count back to zero both on screen and
     * in the poster's feed.
     */
    @Test
    fun openPostShowsPlaceOwnerAndOtherPosts_thenLikeAndUnlike() {
        val a = newAccount("poster"); val other = newAccount("other")
        val p = post(a, "card-kape", "Lovely flat white")
        // This second post gives the other-posts list at least one entry that is not p.
        post(other, "card-kape", "Also good")
        val reader = newAccount("reader")
        val v = openPost(reader, p).requireView()
        assertEquals("Kape Manila", v.text(R.id.name))
        assertEquals("Kape Manila", v.text(R.id.Ownername))
        assertTrue(v.text(R.id.phone).startsWith("+63"))
        // Other tests of this class post about the same place too: the row count is the server's.
        val others = api.getPostsOther(reader.token, p.relatedCollection._id, "card-kape").blockingFirst()
        // The server's list of other posts must hold the second account's post and must leave out
        // p itself.
        assertTrue(others.any { it.user?._id == other.user._id } && others.none { it._id == p._id })
        // The adapter fills after loading, so its count is waited for rather than read once.
        waitFor { v.findViewById<RecyclerView>(R.id.rv_other_posts).adapter?.itemCount == others.size }
        waitFor { v.text(R.id.username) == a.user.username }
        v.findViewById<View>(R.id.list_like).performClick()
        // The counter changes at once on the tap; the server count is waited for afterwards, since
        // the like reaches it later.
        assertEquals("1", v.text(R.id.list_like_count))
        waitFor { api.getPosts(a.token, 0, 0, 100, null).blockingFirst().first { it._id == p._id }.num_likes == 1 }
        // A second tap on the same button undoes the like.
        v.findViewById<View>(R.id.list_like).performClick()
        assertEquals("0", v.text(R.id.list_like_count))
        waitFor { api.getPosts(a.token, 0, 0, 100, null).blockingFirst().first { it._id == p._id }.num_likes == 0 }
    }

    @Test
    fun shareCopiesTheLinkOrSendsIt() {
        val a = newAccount("sharer")
        val v = openPost(newAccount("sharee"), post(a, "card-kape", "Share me")).requireView()
        v.findViewById<View>(R.id.imgShare).performClick(); settle(200)
        sheet<ShareActionSheetFragment>().requireView().findViewById<View>(R.id.btn1).performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.contains("@${a.user.username}"))
        v.findViewById<View>(R.id.imgShare).performClick(); settle(200)
        sheet<ShareActionSheetFragment>().requireView().findViewById<View>(R.id.btn2).performClick()
        // The started intent wraps the shared one in EXTRA_INTENT, as a chooser does. Its
        // EXTRA_TEXT must equal the text btn1 copied.
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(clip, sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Reached from the post's comment button, the comments screen refuses an empty send and an
     * offline send, and reply prefills the author's handle. The long-press menu appears only on
     * the viewer's own comment.
     */
    @Test
    fun commentReplyEmptyRefusedOnlyOwnDeletable() {
        val a = newAccount("host"); val me = newAccount("talker")
        val p = post(a, "card-kape", "Comment here")
        val listId = p.relatedCollection._id
        // Seeded before the screen opens, so the list starts with one row written by the host, not
        // by the viewer.
        api.addRemark(a.token, listId, "card-kape", "Welcome all").blockingFirst()
        openPost(me, p).requireView().findViewById<View>(R.id.list_comment).performClick()
        at(R.id.commentsFragment)
        val v = current(activity).requireView()
        val rv = v.findViewById<RecyclerView>(R.id.rv)
        waitFor { rv.adapter?.itemCount == 1 }
        val field = v.findViewById<EditText>(R.id.textfield)
        v.findViewById<View>(R.id.send).performClick()          // empty: refused
        settle(300)
        // After the empty send the server still holds only the seeded remark.
        assertEquals(1, api.getRemarks(me.token, listId).blockingFirst().size)
        // The current network is kept so it can be restored after the offline step; setting it to
        // null makes the app see no active network.
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        val network = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        field.setText("see you")
        connectivity.setActiveNetworkInfo(null)
        v.findViewById<View>(R.id.send).performClick()          // offline: refused, the text stays
        // The text stays in the field, so an offline send does not clear the input.
        assertEquals("see you", field.text.toString())
        connectivity.setActiveNetworkInfo(network)
        field.setText("")
        // Reply on the host's row writes "@", the host's username and a space into the field, and
        // the test appends its words to that.
        rv.row(0).findViewById<View>(R.id.reply).performClick()
        assertEquals("@${a.user.username} ", field.text.toString())
        field.append("thanks!")
        v.findViewById<View>(R.id.send).performClick()
        waitFor { rv.adapter?.itemCount == 2 }
        // The server's newest remark carries the prefix followed by the appended text.
        assertEquals("@${a.user.username} thanks!", api.getRemarks(me.token, listId).blockingFirst().last().text)
        rv.row(0).performLongClick()                            // another user's comment: no menu
        assertNull(ShadowPopupMenu.getLatestPopupMenu())
        rv.row(1).performLongClick()                            // my comment: delete
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertNotNull(menu)
        // The menu's listener is invoked directly with the delete item, as a tap on it would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_delete_comment))
        waitFor { rv.adapter?.itemCount == 1 }
        // After the delete, only the seeded remark remains.
        assertEquals(listOf("Welcome all"), api.getRemarks(me.token, listId).blockingFirst().map { it.text })
    }

    /**
     * The save sheet lists a "new list" entry first and then the viewer's own lists. Picking an
     * existing list saves the place there; picking the first entry opens list settings carrying
     * the place's card id.
     */
    @Test
    fun saveThePlaceToOneOfMyLists_orToANewList() {
        val me = newAccount("saver")
        // Made before the screen opens, so the save sheet lists it.
        val mine = api.createList(me.token, "Coffee to try", false, false).blockingFirst()
        val v = openPost(me, post(newAccount("cafe"), "card-kape", "Save me")).requireView()
        v.findViewById<View>(R.id.saveButton).performClick(); settle(200)
        val rv = sheet<AddOverlayFragment>().requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor { rv.adapter?.itemCount == 2 }                  // "new list" + my list
        rv.row(1).performClick()
        // The sheet closes after the pick, and the toast names the chosen list.
        waitFor { activity.supportFragmentManager.fragments.none { it is AddOverlayFragment } }
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.saved_in, "Coffee to try") }
        // cards may be null; orEmpty() turns that into an empty list, so the check fails instead
        // of throwing.
        assertTrue(api.getCollection(me.token, mine._id).blockingFirst().cards.orEmpty().any { it._id == "card-kape" })
        v.findViewById<View>(R.id.saveButton).performClick(); settle(200)
        val rv2 = sheet<AddOverlayFragment>().requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor { rv2.adapter?.itemCount == 2 }
        rv2.row(0).performClick()
        at(R.id.listSettingsFragment)
        assertEquals("card-kape", nav(activity).currentBackStackEntry!!.arguments!!.getString("cardID"))
    }

    /**
     * The translation is requested directly on the fragment with the post's writeup and "en", and
     * the writeup then shows the text prefixed by the language tag. A suggested wording sent from
     * the improvement screen must appear in the last report the backend received.
     */
    @Test
    fun translateThenSuggestABetterTranslation() {
        val pf = openPost(newAccount("reader2"), post(newAccount("francais"), "card-kape", "Un café superbe"))
        val v = pf.requireView()
        pf.onTapTranslate(pf.mPost!!.writeup!!, "en", true, pf.mPost!!) {}
        waitFor { v.text(R.id.writeup) == "[en] Un café superbe" }
        v.findViewById<View>(R.id.btn_improve_translations).performClick()
        at(R.id.translationImprovementFragment)
        val t = current(activity)
        t.requireView().findViewById<EditText>(R.id.et_suggestions).setText("A superb coffee")
        // The send goes through onOptionsItemSelected with a fake menu item, so no toolbar menu
        // has to be inflated.
        t.onOptionsItemSelected(RoboMenuItem(R.id.action_send))
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.translation_submitted_message) }
        assertTrue(backend.reports().last().contains("A superb coffee"))
    }

    /**
     * One post drives all of these checks; its writeup holds a mention of friend, an outside link
     * and a link to friend's profile in the app.
     */
    @Test
    fun contactsMentionsLinksPhotosDeepLink_andSuggestChanges() {
        val a = newAccount("contact"); val friend = newAccount("friend")
        val pf = openPost(newAccount("caller"), post(a, "card-kape", "Ask @${friend.user.username} or see https://kape-manila.test/menu and https://lemiapp.com/${friend.user.username}"))
        val v = pf.requireView()
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:hello@kape-manila.test"))
        // Registers an activity for this mailto intent with the package manager, so the email tap
        // has a handler to start.
        shadowOf(context.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail" } })
        v.findViewById<View>(R.id.email).performClick()
        assertEquals("mailto:hello@kape-manila.test", shadowOf(activity).nextStartedActivity.dataString)
        v.findViewById<View>(R.id.phone).performClick()
        // The phone button starts a dial intent, not a direct call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        // Opening the photos shows a dialog; when the card has no pictures, an empty list is
        // passed.
        pf.onTapPhotos(0, pf.mPost!!.relatedCard.pictures ?: emptyList())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // The mention link leads to the user screen with the mentioned username, and that screen
        // then shows the user's name.
        v.findViewById<TextView>(R.id.writeup).tapLink("@")
        at(R.id.userFragment)
        assertEquals(friend.user.username, nav(activity).currentBackStackEntry!!.arguments!!.getString("username"))
        waitFor { current(activity).view?.findViewById<TextView>(R.id.name)?.text == friend.user.name }
        activity.onBackPressedDispatcher.onBackPressed(); at(R.id.postFragment)
        // Row 0 is the preview of the outside link, which opens in the in-app web screen.
        v.findViewById<RecyclerView>(R.id.rv_richLink).row(0).performClick()
        at(R.id.webFragment)
        activity.onBackPressedDispatcher.onBackPressed(); at(R.id.postFragment)
        v.findViewById<RecyclerView>(R.id.rv_richLink).row(1).performClick()   // a preview of the app's own link opens in the app
        // button1 is the dialog's positive button; confirming it leads to the user screen.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        at(R.id.userFragment)
        activity.onBackPressedDispatcher.onBackPressed(); at(R.id.postFragment)
        // report_issue opens the card-change suggestion screen; after sending, the toast appears
        // and the app returns to the post.
        v.findViewById<View>(R.id.report_issue).performClick()
        at(R.id.cardChangesSuggestionsFragment)
        val c = current(activity)
        c.requireView().findViewById<EditText>(R.id.et_suggestions).setText("Open until 8pm now")
        c.onOptionsItemSelected(RoboMenuItem(R.id.action_send))
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.card_changes_suggestions_sent_message) }
        assertTrue(backend.reports().last().contains("Open until 8pm now"))
        at(R.id.postFragment)
        (current(activity) as PostFragment).onTapDeepLink("https://lemiapp.com/card/card-sushi")
        // The card deep link navigates to a destination whose "card" argument holds a Card with
        // that id.
        waitFor { nav(activity).currentBackStackEntry?.arguments?.getParcelable<Card>("card")?._id == "card-sushi" }
    }

    /**
     * The owner sees no save button and no admin entry in the more sheet, and edit opens the post
     * editor in edit mode. An account with the editor role sees no edit entry and can send an
     * admin report naming the post's list.
     */
    @Test
    fun moreSheetOfMyPostEdits_andAnAdminsReports() {
        val me = newAccount("owner")
        val p = post(me, "card-kape", "My own pick")
        var v = openPost(me, p).requireView()
        assertEquals(View.GONE, v.findViewById<View>(R.id.saveButton).visibility)
        v.findViewById<View>(R.id.moreButton).performClick(); settle(200)
        var sheet = sheet<PostMoreActionSheetFragment>().requireView()
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_adminPost).visibility)
        // later() runs the tap's delayed action before the navigation is checked.
        sheet.findViewById<View>(R.id.tv_edit).performClick(); later()
        at(R.id.createPostDetailsFragment)
        assertTrue(nav(activity).currentBackStackEntry!!.arguments!!.getBoolean("isEditPost"))
        val admin = resident("admin")
        // The editor role is set only on the copy passed to signIn; nothing here changes the
        // account on the server.
        signIn(admin.copy(user = admin.user.copy(role = "editor")))
        // A new MainActivity replaces the earlier one, so the post is opened again and v is read
        // from the new screen.
        activity = launchMain().get()
        nav(activity).navigate(R.id.postFragment, PostFragmentArgs(post = p).toBundle()); settle(300)
        v = current(activity).requireView()
        v.findViewById<View>(R.id.moreButton).performClick(); settle(200)
        sheet = sheet<PostMoreActionSheetFragment>().requireView()
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_edit).visibility)
        sheet.findViewById<View>(R.id.tv_adminPost).performClick(); later()
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.report_submitted) }
        assertTrue(backend.reports().last().contains(p.relatedCollection._id))
    }
}
