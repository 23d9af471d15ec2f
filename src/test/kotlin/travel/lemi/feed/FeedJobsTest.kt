/*
 * Robolectric tests for the posts feed: each seeds accounts and posts through the api helper,
 * opens the feed as a given viewer, drives rows, sheets and navigation, and checks both screen and
 * backend. The helpers form one flow. openFeed signs in and lands on a FeedFragment, rows reads
 * the adapter's current paged list, byUser waits until a user's post shows up, and rowView lays
 * the list out so a row's view holder exists before its buttons are clicked. The rules tests skip
 * the screen and call the api or InfiniteDataSource directly to pin down like counting, comment
 * deletion, paging and the city filter.
 */
package travel.lemi.feed

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.paging.PageKeyedDataSource
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.FeedAdapter
import travel.lemi.datasource.InfiniteDataSource
import travel.lemi.fragments.DiscoverFragmentArgs
import travel.lemi.fragments.FeedFragment
import travel.lemi.fragments.FeedFragmentArgs
import travel.lemi.fragments.PostActionSheetFragment
import travel.lemi.fragments.PostFragmentArgs
import travel.lemi.fragments.ReportActionSheetFragment
import travel.lemi.fragments.ShareActionSheetFragment
import travel.lemi.fragments.ThanksForSharingOverlayFragment
import travel.lemi.models.Invite
import travel.lemi.models.Post
import travel.lemi.models.Suggested
import java.time.Duration
import java.util.Locale

/** The posts feed, and the rules it rests on. */
class FeedJobsTest : JobTest() {

    /** A new list of [acc] holding one post about [card]; returns the list id. */
    private fun post(acc: Account, card: String, text: String): String {
        // The list title keeps only the first twelve characters of the text. Each call makes a new
        // list, so one account can post the same card twice, as the refresh check does. The
        // returned list id is what reports, likes and remarks refer to.
        val list = api.createList(acc.token, "Picks ${text.take(12)}", false, false).blockingFirst()
        api.postToFeed(acc.token, list._id, card, "recommendation", text, "1").blockingFirst()
        return list._id
    }

    /**
     * Reads the feed straight from the backend as the given account, with 0 and 100 as the paging
     * arguments; following 1 limits it to followed users and city narrows it to one city id.
     */
    private fun serverFeed(acc: Account, following: Int = 0, city: String? = null) =
        api.getPosts(acc.token, following, 0, 100, city).blockingFirst()

    /**
     * A given role replaces the user's role before sign-in, so a fresh account can act as an
     * editor. The thanks path opens the feed directly with the flag that shows the thank-you
     * popup; otherwise Discover opens and the feed appears as its posts tab. The activity is kept
     * in the shared field that sheet and nav read.
     */
    private fun openFeed(viewer: Account, role: String? = null, thanks: Boolean = false): FeedFragment {
        val r = resident(account = viewer)
        signIn(if (role == null) r else r.copy(user = r.user.copy(role = role)))
        activity = launchMain().get()
        if (thanks) nav(activity).navigate(R.id.feedFragment, FeedFragmentArgs(showThanksDialog = true).toBundle())
        else nav(activity).navigate(R.id.discoverFragment)             // Discover opens its Posts tab
        waitFor { current(activity) is FeedFragment }
        return current(activity) as FeedFragment
    }

    /**
     * currentList is null until the first page arrives, so an empty list is returned then.
     */
    private fun rows(f: FeedFragment): List<Post> =
        (f.requireView().findViewById<RecyclerView>(R.id.rv).adapter as FeedAdapter).currentList?.toList() ?: emptyList()

    private fun byUser(f: FeedFragment, acc: Account): Post {
        waitFor { rows(f).any { it.user?.username == acc.user.username } }
        return rows(f).first { it.user?.username == acc.user.username }
    }

    /**
     * Robolectric does no real layout pass, so the list is scrolled to the post and measured and
     * laid out by hand on a 1080 by 60000 area. Without this, findViewHolderForAdapterPosition
     * would find no holder for the post to click on.
     */
    private fun rowView(f: FeedFragment, post: Post): View {
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rv)
        rv.scrollToPosition(rows(f).indexOf(post))
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 60000)
        return rv.findViewHolderForAdapterPosition(rows(f).indexOf(post))!!.itemView
    }

    /** A pull to refresh on the feed's list. */
    private fun pull(f: FeedFragment) {
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and onRefresh is called directly in place of the swipe gesture.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(f.requireView().findViewById(R.id.swipe_container)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Runs the sheets' taps, which act 300 ms later. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Takes the last matching sheet in the activity's fragment manager, so the most recently
     * opened one wins if an earlier one is still attached.
     */
    private inline fun <reified T : DialogFragment> sheet(): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    /**
     * Searches only the children that are attached right now, depth first through nested groups,
     * for a TextView whose text equals the string exactly; returns null when no bound row has it.
     */
    private fun RecyclerView.rowWith(text: String): View? {
        fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is android.view.ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
        return (0 until childCount).map { getChildAt(it) }.firstOrNull { has(it) }
    }

    @Test
    fun feedShowsEveryone_followingOnlyTheFollowed_cityFilter_andRefresh() {
        val a = newAccount("ana"); val b = newAccount("ben"); val viewer = newAccount("viewer")
        post(a, "card-kape", "Great coffee by ana")
        post(b, "card-sushi", "Best sushi by ben")
        // The viewer follows only the second author, so the Following scope must show that
        // author's posts and nothing else.
        api.followUserByUsername(viewer.token, b.user.username, 1).blockingAwait()
        val f = openFeed(viewer)
        byUser(f, a); byUser(f, b)
        val scope = f.requireView().findViewById<Spinner>(R.id.SpEveryone)
        scope.setSelection(1)                                     // Following
        waitFor { rows(f).isNotEmpty() && rows(f).all { it.user?.username == b.user.username } }
        scope.setSelection(0)
        byUser(f, a)
        // Tapping the city opens city search with lists as its location argument; picking a city
        // returns to a new feed fragment filtered to that city, where only posts on the sushi card
        // remain.
        f.requireView().findViewById<View>(R.id.feed_city).performClick()
        waitFor { nav(activity).currentDestination?.id == R.id.citySearchFragment }
        assertEquals("lists", nav(activity).currentBackStackEntry!!.arguments!!.getString("location"))
        val cities = current(activity).requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor { cities.rowWith("Tokyo") != null }
        cities.rowWith("Tokyo")!!.performClick()
        waitFor { current(activity) is FeedFragment }
        val feed = current(activity) as FeedFragment
        waitFor { rows(feed).isNotEmpty() && rows(feed).all { it.relatedCard._id == "card-sushi" } }
        assertEquals("Tokyo", feed.requireView().findViewById<Button>(R.id.feed_city).text.toString())
        // A post made after the filter is set reaches the top of the feed only once the pull
        // reloads it.
        post(b, "card-sushi", "Fresh from ben")
        pull(feed)
        waitFor { rows(feed).firstOrNull()?.writeup == "Fresh from ben" }
    }

    // Back from a post the feed keeps its list; after the first pull, which only stops the
    // indicator, a new scope still reloads it.
    @Test
    fun scopeStillReloadsTheFeedAfterComingBackFromAPost() {
        val a = newAccount("ana"); val b = newAccount("ben"); val viewer = newAccount("viewer")
        post(a, "card-kape", "Coffee by ana")
        post(b, "card-sushi", "Sushi by ben")
        api.followUserByUsername(viewer.token, b.user.username, 1).blockingAwait()
        val f = openFeed(viewer)
        // onTapPost is called directly to leave the feed; back must bring the same fragment
        // instance, checked by identity.
        f.onTapPost(byUser(f, a), false)
        waitFor { current(activity) !is FeedFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { current(activity) === f }
        // The first pull after coming back is followed by a scope change, which must still load
        // the Following feed.
        pull(f)
        f.requireView().findViewById<Spinner>(R.id.SpEveryone).setSelection(1)     // Following
        waitFor { rows(f).isNotEmpty() && rows(f).all { it.user?.username == b.user.username } }
    }

    // Discover opened with its declared tabPosition argument opens the tab it names (1: lists).
    @Test
    fun discoverOpensTheTabItsArgumentNames() {
        signIn(resident(account = newAccount("disc")))
        activity = launchMain().get()
        nav(activity).navigate(R.id.discoverFragment, DiscoverFragmentArgs(1).toBundle())
        waitFor { nav(activity).currentDestination?.id == R.id.listsFragment }
    }

    @Test
    fun thanksPopupAfterAFirstPostShowsGemsAndCloses() {
        val me = newAccount("firsttimer")
        // The popup is a child of the feed fragment, and its gems label must match the gems the
        // backend reports for the account.
        val f = openFeed(me, thanks = true)
        waitFor { f.childFragmentManager.fragments.any { it is ThanksForSharingOverlayFragment } }
        val popup = f.childFragmentManager.fragments.filterIsInstance<ThanksForSharingOverlayFragment>().single()
        val gems = api.getMe(me.token, "1").blockingFirst().gems
        assertEquals(gems.toString(), popup.dialog!!.findViewById<TextView>(R.id.gems).text.toString())
        popup.dialog!!.findViewById<View>(R.id.btnClose).performClick()
        // Closing dismisses the popup; settle(200) gives the dismissal time to finish before the
        // child fragments are checked.
        settle(200)
        assertFalse(f.childFragmentManager.fragments.any { it is ThanksForSharingOverlayFragment })
    }

    @Test
    fun likeThenUnlikeFromTheRow() {
        val a = newAccount("liked"); val viewer = newAccount("liker")
        post(a, "card-kape", "Like me")
        val f = openFeed(viewer)
        val p = byUser(f, a)
        val row = rowView(f, p)
        // The row's count changes at once, before the server answers; the waits then poll the
        // backend until the like and later the unlike are stored.
        row.findViewById<View>(R.id.like).performClick()
        assertEquals("1", row.findViewById<TextView>(R.id.like_count).text)
        waitFor { serverFeed(viewer).first { it._id == p._id }.let { it.liked && it.num_likes == 1 } }
        row.findViewById<View>(R.id.like).performClick()
        waitFor { serverFeed(viewer).first { it._id == p._id }.num_likes == 0 }
    }

    @Test
    fun shareFromTheRowCopiesTheLink() {
        val a = newAccount("sharer")
        post(a, "card-kape", "Share me")
        val f = openFeed(newAccount("sharee"))
        rowView(f, byUser(f, a)).findViewById<View>(R.id.share).performClick()
        settle(200)
        // The share sheet's first button copies a link that includes the author's handle to the
        // clipboard.
        sheet<ShareActionSheetFragment>().requireView().findViewById<View>(R.id.btn1).performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.contains("@${a.user.username}"))
    }

    @Test
    fun reportSpam_andHideOnlyForAdmins() {
        val a = newAccount("spammer")
        val listId = post(a, "card-kape", "Buy now")
        var f = openFeed(newAccount("reporter"))
        rowView(f, byUser(f, a)).findViewById<View>(R.id.iv_feed_report).performClick(); settle(200)
        var sheet = sheet<ReportActionSheetFragment>().requireView()
        // A regular viewer's sheet hides the hide option; reporting as spam shows the submitted
        // toast and stores a report naming the list id and the reason.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_hide_feed_item).visibility)
        sheet.findViewById<View>(R.id.tv_report_spam).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.report_submitted) }
        assertTrue(backend.reports().last().let { it.contains(listId) && it.contains("spam") })
        val admin = newAccount("admin")
        // Reopened as an editor, the same sheet offers hide, and hiding removes the post from the
        // editor's server feed.
        f = openFeed(admin, role = "editor")
        val p = byUser(f, a)
        rowView(f, p).findViewById<View>(R.id.iv_feed_report).performClick(); settle(200)
        sheet = sheet<ReportActionSheetFragment>().requireView()
        sheet.findViewById<View>(R.id.tv_hide_feed_item).performClick()
        waitFor { serverFeed(admin).none { it._id == p._id } }
    }

    @Test
    fun editOrDeleteMyPost() {
        val me = newAccount("author")
        post(me, "card-sushi", "Delete me soon")
        val f = openFeed(me)
        val p = byUser(f, me)
        // On the viewer's own post the report icon opens the post action sheet instead; edit and
        // delete act after the sheets' 300 ms delay, which later() runs.
        rowView(f, p).findViewById<View>(R.id.iv_feed_report).performClick(); settle(200)
        sheet<PostActionSheetFragment>().requireView().findViewById<View>(R.id.tv_edit).performClick(); later()
        waitFor { nav(activity).currentDestination?.id == R.id.createPostDetailsFragment }
        assertTrue(nav(activity).currentBackStackEntry!!.arguments!!.getBoolean("isEditPost"))
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { current(activity) is FeedFragment }
        val feed = current(activity) as FeedFragment
        feed.onTapEditPost(p); settle(200)
        sheet<PostActionSheetFragment>().requireView().findViewById<View>(R.id.tv_delete).performClick(); later()
        // The delete confirmation is the last dialog fragment under the feed; here its negative
        // button is the one that deletes the post.
        val alert = feed.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { serverFeed(me).none { it._id == p._id } }
    }

    @Test
    fun translateOfferedOnlyForAnotherLanguage_thenTranslates() {
        val fr = newAccount("francais"); val en = newAccount("english")
        // The default locale is French only while the first post is made and is restored in
        // finally even if posting fails; only that post then offers translation.
        Locale.setDefault(Locale.FRENCH)
        try { post(fr, "card-kape", "Un café superbe") } finally { Locale.setDefault(Locale.ENGLISH) }
        post(en, "card-kape", "A superb coffee")
        val f = openFeed(newAccount("reader"))
        assertEquals(View.GONE, rowView(f, byUser(f, en)).findViewById<View>(R.id.ll_translate).visibility)
        val row = rowView(f, byUser(f, fr))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ll_translate).visibility)
        row.findViewById<ToggleButton>(R.id.btn_translate).performClick()
        // Toggling translate replaces the row's writeup once the translated text arrives.
        waitFor { row.findViewById<TextView>(R.id.writeup).text.toString() == "[en] Un café superbe" }
        row.findViewById<View>(R.id.btn_improve_translations).performClick()
        waitFor { nav(activity).currentDestination?.id == R.id.translationImprovementFragment }
    }

    @Test
    fun dismissSuggestedPeople_seeAll_andInviteBySmsOrEmail() {
        val viewer = newAccount("inviter")
        val f = openFeed(viewer)
        // Dismissing a suggestion is recorded by the backend under the viewer's username.
        f.onSuggestedCancel(Suggested("user-kape", "Kape Manila", "kape.manila", null, 0, null))
        waitFor { "user-kape" in backend.dismissed(viewer.user.username) }
        // An invite with a phone number opens an SMS intent to it; one with no number opens a mail
        // intent to the email address.
        f.onTapInviteUser(Invite("Kim", mutableListOf("kim@mail.test"), mutableListOf("+15550100")))
        assertEquals("smsto:+15550100", shadowOf(activity).nextStartedActivity.dataString)
        f.onTapInviteUser(Invite("Lee", mutableListOf("lee@mail.test"), mutableListOf()))
        assertEquals("mailto:lee@mail.test", shadowOf(activity).nextStartedActivity.dataString)
        f.onTapSeeAllSuggested()
        waitFor { nav(activity).currentDestination?.id == R.id.searchFragment }
    }

    @Test
    fun checkRatesOpensBooking() {
        val a = newAccount("booker")
        post(a, "card-sushi", "Book it")
        val f = openFeed(newAccount("guest"))
        val p = byUser(f, a)
        // The rates button opens the booking screen, whose web view loads the card's booking page;
        // the post's own page must lead to the same page.
        rowView(f, p).findViewById<View>(R.id.btnRatesAndBook).performClick()
        waitFor { nav(activity).currentDestination?.id == R.id.bookingFragment }
        val wv = current(activity).requireView().findViewById<android.webkit.WebView>(R.id.wv)
        assertEquals("https://sushi-ginza.test/book", shadowOf(wv).lastLoadedUrl)
        // The post's own page offers the same.
        nav(activity).navigate(R.id.postFragment, PostFragmentArgs(post = p).toBundle()); settle(300)
        current(activity).requireView().findViewById<View>(R.id.btnRatesAndBook).performClick()
        waitFor { nav(activity).currentDestination?.id == R.id.bookingFragment }
        assertEquals("https://sushi-ginza.test/book", shadowOf(current(activity).requireView().findViewById<android.webkit.WebView>(R.id.wv)).lastLoadedUrl)
    }

    @Test
    fun rules_likeCountsAndWhoMayDeleteAComment() {
        val owner = newAccount("owner"); val x = newAccount("x"); val y = newAccount("y")
        val listId = post(owner, "card-kape", "Count my likes")
        // Each likePost returns the post's new count: x then y like (1, 2), y liking again stays
        // at 2, and x unliking with flag 0 drops it to 1.
        assertEquals(1, api.likePost(x.token, listId, "card-kape", 1).blockingFirst().num_likes)
        assertEquals(2, api.likePost(y.token, listId, "card-kape", 1).blockingFirst().num_likes)
        assertEquals(2, api.likePost(y.token, listId, "card-kape", 1).blockingFirst().num_likes)   // liking twice counts once
        assertEquals(1, api.likePost(x.token, listId, "card-kape", 0).blockingFirst().num_likes)
        api.addRemark(x.token, listId, "card-kape", "x was here").blockingFirst()
        val remark = api.getRemarks(y.token, listId).blockingFirst().single()
        // runCatching turns the backend's refusal into a failed result, so the check needs only
        // the failure and not a specific error.
        assertTrue(runCatching { api.deleteRemark(y.token, listId, remark._id).blockingFirst() }.isFailure)   // a third user may not
        api.deleteRemark(owner.token, listId, remark._id).blockingFirst()                                       // the list's owner may
        assertTrue(api.getRemarks(y.token, listId).blockingFirst().isEmpty())
    }

    @Test
    fun rules_feedPagingAndCityFilter() {
        val writer = newAccount("writer"); val viewer = newAccount("pager")
        api.followUserByUsername(viewer.token, writer.user.username, 1).blockingAwait()
        // The 23 posts alternate cards: even indexes 0 to 22 go to the coffee card (12 posts) and
        // odd indexes to the sushi card (11 posts).
        repeat(23) { post(writer, if (it % 2 == 0) "card-kape" else "card-sushi", "Place $it") }
        val pages = mutableListOf<List<Post>>()
        // Built with the viewer's token and following 1, so it pages the followed writer's posts;
        // the size check after loadAfter relies on both callbacks having run by then.
        val source = InfiniteDataSource(viewer.token, 1, Post::class.java, null, false, "")
        // The initial load hands over a page of 20 with 1 as the next key, whatever size it asks
        // for; loading key 1 brings the last 3 posts with 2 as the next key.
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(10, false), object : PageKeyedDataSource.LoadInitialCallback<Int, Post>() {
            override fun onResult(data: List<Post>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) {}
            override fun onResult(data: List<Post>, previousPageKey: Int?, nextPageKey: Int?) { pages += data; assertEquals(1, nextPageKey) }
        })
        source.loadAfter(PageKeyedDataSource.LoadParams(1, 20), object : PageKeyedDataSource.LoadCallback<Int, Post>() {
            override fun onResult(data: List<Post>, adjacentPageKey: Int?) { pages += data; assertEquals(2, adjacentPageKey) }
        })
        assertEquals(listOf(20, 3), pages.map { it.size })   // offset 0 and 20, 20 a page
        // A page the server refuses shows its error instead of an empty feed alone.
        InfiniteDataSource("no-such-token", 0, Post::class.java, null, false, "").loadAfter(PageKeyedDataSource.LoadParams(1, 20), object : PageKeyedDataSource.LoadCallback<Int, Post>() {
            override fun onResult(data: List<Post>, adjacentPageKey: Int?) { pages += data }
        })
        // Idling the main looper lets the refused page show its error toast; its callback adds
        // nothing, so the 23 distinct ids still come from the two good pages.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(23, pages.flatten().map { it._id }.toSet().size)
        // The server-side city filter on the following feed keeps exactly the 11 odd-index posts
        // on the sushi card.
        val tokyo = serverFeed(viewer, 1, "city_tokyo")
        assertEquals(11, tokyo.size)
        assertTrue(tokyo.all { it.relatedCard._id == "card-sushi" })
    }
}
