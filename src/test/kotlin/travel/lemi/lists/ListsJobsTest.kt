/*
 * Drives the lists features of the main activity end to end against the test server. These cover
 * browsing and filtering, creating through the tutorial or the settings screen, viewing and
 * sorting places, privacy, covers, adding places, reordering, maps, pinning and following. Each
 * test seeds accounts, places and lists through api calls, signs in with start, and then navigates
 * with go or openList. Rows are read from a recycler that the rows helper lays out at a fixed
 * large size. Outcomes are confirmed by reading the server back, not only the views.
 */
package travel.lemi.lists

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.CollectionsGridAdapter
import travel.lemi.adapters.ReorderCardsAdapter
import travel.lemi.fragments.*
import travel.lemi.models.City
import travel.lemi.models.LemiList
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Mode
import travel.lemi.viewmodels.ListCityViewModel
import java.time.Duration

/**
 * Browse, create, view, edit, map, pin and follow lists.
 */
class ListsJobsTest : JobTest() {

    /**
     * Signs in as a resident built from the given account and launches the main activity. The
     * activity is stored in the shared activity field, which current(activity) and nav(activity)
     * are given.
     */
    private fun start(account: Account): MainActivity {
        signIn(resident(account = account))
        activity = launchMain().get()
        return activity
    }

    /** Lays the recycler out tall enough that every row is bound, and returns its rows. */
    private fun rows(f: Fragment, id: Int = R.id.rv): List<View> {
        val rv = f.requireView().findViewById<RecyclerView>(id)
        // An exact measure of 1080 by 20000 pixels makes the recycler bind as many rows as fit in
        // that height; rows beyond it would still be missing. Rows are read fresh on each call, so
        // the indexes follow the current order.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Rows that lack the given view are skipped, so a header row adds no entry.
     */
    private fun texts(f: Fragment, viewId: Int, rv: Int = R.id.rv) =
        rows(f, rv).mapNotNull { it.findViewById<TextView>(viewId)?.text?.toString() }

    private fun list(a: Account, title: String, private: Boolean = false, restricted: Boolean = false, cards: List<String> = emptyList()): LemiList {
        val l = api.createList(a.token, title, private, restricted).blockingFirst()
        // Cards are sent as one comma-joined id string, and only when there are any. The list is
        // then read again so the returned LemiList carries the server's cards and flags.
        if (cards.isNotEmpty()) api.changeListCards(a.token, l._id, cards.joinToString(",")).blockingFirst()
        return api.getCollection(a.token, l._id).blockingFirst()
    }

    /**
     * Coordinates are sent as a single "lng,lat" string, longitude first, with a street built from
     * the name. Only the new place's id is returned.
     */
    private fun place(a: Account, name: String, lng: Double, lat: Double) =
        api.addCustomPlace(a.token, name, null, null, null, "$name street", 1, "$lng,$lat").blockingFirst()._id

    private fun server(a: Account, l: LemiList) = api.getCollection(a.token, l._id).blockingFirst()

    private fun openList(l: LemiList): ListFragment {
        val f = go(R.id.listFragment, ListFragmentArgs(l._id, null).toBundle()) as ListFragment
        // Returns only once mMeta is non-null, so callers can go straight on to mList and the
        // rows.
        waitFor { f.mMeta != null }
        return f
    }

    @Test
    fun browseListsShowsPublicListsAndOpensOne() {
        val a = newAccount("ann")
        val b = newAccount("bob")
        // The username in the title keeps it distinct from lists made by other tests on the same
        // server.
        val open = list(a, "Ann public ${a.user.username}", cards = listOf("card-kape"))
        list(b, "Bob secret ${b.user.username}", private = true, cards = listOf("card-sushi"))
        start(newAccount("cat"))
        val f = go(R.id.listsFragment)
        waitFor { texts(f, R.id.title).contains(open.title) }
        assertFalse(texts(f, R.id.title).contains("Bob secret ${b.user.username}"))
        val row = rows(f).first { it.findViewById<TextView>(R.id.title).text == open.title }
        row.findViewById<View>(R.id.like).performClick()
        // The viewer likes the owner's list, so a count of one read through the owner's token
        // shows that the click reached the server.
        waitFor { server(a, open).num_likes == 1 }
        // The row opens on a confirmed single tap (its gesture detector), not on a click.
        val t = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // Idling 400 ms passes the platform's double-tap timeout, after which the single tap
        // counts as confirmed and the row navigates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        settle()
        val shown = current(activity) as ListFragment
        waitFor { shown.mList?._id == open._id }
    }

    @Test
    fun followingScopeShowsOnlyListsOfPeopleIFollow() {
        val followed = newAccount("fol")
        val other = newAccount("oth")
        val mine = list(followed, "Followed ${followed.user.username}", cards = listOf("card-kape"))
        val theirs = list(other, "Other ${other.user.username}", cards = listOf("card-kape"))
        val me = newAccount("fan")
        api.followUserByUsername(me.token, followed.user.username, 1).blockingAwait()
        start(me)
        val f = go(R.id.listsFragment)
        waitFor { texts(f, R.id.title).containsAll(listOf(mine.title, theirs.title)) }
        // Spinner position 1 is the following scope. The wait then needs the followed user's list
        // to be present and the other user's list to be gone.
        f.requireView().findViewById<Spinner>(R.id.list_SpEveryone).setSelection(1)
        waitFor { texts(f, R.id.title).let { mine.title in it && theirs.title !in it } }
    }

    @Test
    fun cityFilterShowsOnlyListsWithPlacesInThatCity() {
        val a = newAccount("cty")
        val manila = list(a, "Manila ${a.user.username}", cards = listOf("card-kape"))
        val tokyo = list(a, "Tokyo ${a.user.username}", cards = listOf("card-sushi"))
        start(newAccount("vis"))
        val f = go(R.id.listsFragment)
        // The city is set on the ListCityViewModel scoped to the activity, not through the page's
        // own views.
        ViewModelProvider(activity)[ListCityViewModel::class.java].select(City("city_tokyo", "Tokyo", "", null, null, null))
        waitFor { texts(f, R.id.title).let { tokyo.title in it && manila.title !in it } }
    }

    @Test
    fun firstListTutorialRefusesEmptyNameThenCreatesPrivateList() {
        val a = newAccount("tut")
        start(a)
        val f = go(R.id.tutorialListsNameFragment)
        // With the title still empty, next must show the enter_list_name toast and stay on the
        // name step.
        f.requireView().findViewById<Button>(R.id.btn_next).performClick()
        assertEquals(f.getString(R.string.enter_list_name), ShadowToast.getTextOfLatestToast())
        assertTrue(current(activity) is TutorialListsNameFragment)
        f.requireView().findViewById<EditText>(R.id.tv_listTitle).setText("Weekend")
        f.requireView().findViewById<Button>(R.id.btn_next).performClick()
        waitFor { current(activity) is TutorialListsPrivacyFragment }
        val p = current(activity)
        // Choosing privacy_me must create the list as private, which the server check at the end
        // confirms.
        p.requireView().findViewById<View>(R.id.tutorial_privacy_me).performClick()
        p.requireView().findViewById<View>(R.id.btn_privacy_next).performClick()
        waitFor { (current(activity) as? ListFragment)?.mList != null }
        val created = (current(activity) as ListFragment).mList!!
        assertEquals("Weekend", created.title)
        assertTrue(server(a, created).is_private)
    }

    // The list picker's selection stays on the list the user picked when a search moves its row.
    @Test
    fun listPickerSelectionFollowsItsListThroughASearch() {
        val a = newAccount("pick")
        val alpha = list(a, "Alpha"); val beta = list(a, "Beta")
        start(a)
        val tapped = mutableListOf<String?>()
        // Only the middle callback records anything: the title of each list passed to it.
        val adapter = CollectionsGridAdapter({}, { tapped += it.title }, {})
        // The second argument, 1, is Beta's index; the border check below treats it as the
        // selection.
        adapter.swapData(listOf(alpha, beta), 1)
        adapter.filter.filter("Beta")
        // Filtering completes asynchronously, so the item count is awaited before anything is
        // bound.
        waitFor { adapter.itemCount == 2 }
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 1)
        // After filtering, the row bound at position 1 must still show img_border. The tap
        // callback must have been called exactly once, with Beta.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.img_border).visibility)
        assertEquals(listOf<String?>("Beta"), tapped)
    }

    @Test
    fun listSettingsCreatesAListAndDeletesAnUnsavedOneOnBack() {
        val a = newAccount("mk")
        start(a)
        // Reads the account's own lists from getMe, treating missing collections as an empty list.
        fun myLists() = api.getMe(a.token, "1").blockingFirst().collections.orEmpty()
        val f = go(R.id.listSettingsFragment, ListSettingsFragmentArgs(ListSettingsMode.CREATE_AND_GOTO_LIST, null, "Food trip").toBundle())
        // CREATE_AND_GOTO_LIST creates the list on the server before anything is saved, so one
        // list exists while the form is still open.
        waitFor { myLists().size == 1 }
        f.requireView().findViewById<EditText>(R.id.title).setText("Food trip")
        // privacy_following must store both is_private and is_restricted as true, as the assertion
        // on the saved list checks.
        f.requireView().findViewById<View>(R.id.privacy_following).performClick()
        f.onOptionsItemSelected(RoboMenuItem(R.id.save))
        waitFor { (current(activity) as? ListFragment)?.mList?.title == "Food trip" }
        val saved = myLists().single()
        assertTrue(saved.is_private && saved.is_restricted)

        // CREATE_AND_GO_BACK also creates a list at once. Pressing back without saving must delete
        // this second list and leave only the first.
        go(R.id.listSettingsFragment, ListSettingsFragmentArgs(ListSettingsMode.CREATE_AND_GO_BACK).toBundle())
        waitFor { myLists().size == 2 }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { myLists().map { it._id } == listOf(saved._id) }
        // After 1100 ms of idling, the list page from the first part must be on top again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(current(activity) is ListFragment)
    }

    @Test
    fun editSettingsRefusesEmptyTitleThenSavesTitleAndPrivacy() {
        val a = newAccount("edit")
        val l = list(a, "Old name", cards = listOf("card-kape", "card-sushi"))
        start(a)
        val f = go(R.id.listSettingsFragment, ListSettingsFragmentArgs(ListSettingsMode.EDIT, l).toBundle())
        settle()
        // An empty title is refused with the please_enter_title toast; the title and privacy are
        // then changed and saved.
        f.requireView().findViewById<EditText>(R.id.title).setText("")
        f.onOptionsItemSelected(RoboMenuItem(R.id.save))
        assertEquals(f.getString(R.string.please_enter_title), ShadowToast.getTextOfLatestToast())
        f.requireView().findViewById<EditText>(R.id.title).setText("New name")
        f.requireView().findViewById<View>(R.id.privacy_me).performClick()
        f.onOptionsItemSelected(RoboMenuItem(R.id.save))
        waitFor { server(a, l).title == "New name" }
        assertTrue(server(a, l).is_private)
    }

    @Test
    fun viewListShowsPlacesAfterSettingsSortsThemAndActsOnAPlace() {
        val a = newAccount("view")
        // Places are added far, near, mid. This stored order differs from both the name order and
        // the distance order.
        val far = place(a, "Zeta Tokyo", 139.65, 35.67)
        val near = place(a, "Alpha Manila", 120.98, 14.60)
        val mid = place(a, "Mid Cebu", 123.88, 10.31)
        val l = list(a, "Trip", cards = listOf(far, near, mid))
        start(a)
        val f = openList(l)
        // The first row is the header holding the settings button. Coming back from settings must
        // leave all three place rows shown.
        rows(f).first().findViewById<View>(R.id.btnListSettings).performClick()
        waitFor { current(activity) is ListSettingsFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { texts(f, R.id.name).size == 3 }
        // With no sort applied, the rows keep the stored card order.
        assertEquals(listOf("Zeta Tokyo", "Alpha Manila", "Mid Cebu"), texts(f, R.id.name))
        SortCardsByNameAction(f.mList!!, f).invoke()
        assertEquals(listOf("Alpha Manila", "Mid Cebu", "Zeta Tokyo"), texts(f, R.id.name))
        // ResetCardsAction must bring back the stored order after the name sort.
        ResetCardsAction(f.mList!!, f).invoke()
        assertEquals(listOf("Zeta Tokyo", "Alpha Manila", "Mid Cebu"), texts(f, R.id.name))
        // The distance sort is expected to put Manila first and Tokyo last, which here matches the
        // name order.
        SortCardsByDistanceAction(f.mList!!, f).invoke()
        assertEquals(listOf("Alpha Manila", "Mid Cebu", "Zeta Tokyo"), texts(f, R.id.name))

        // Row 0 is the header, so rows[1] is the first place after the distance sort, Alpha
        // Manila. That is why the like is counted under near.
        rows(f)[1].findViewById<View>(R.id.like).performClick()
        waitFor { api.getCollectionMeta(a.token, l._id).blockingFirst().num_likes_by_card_id[near] == 1 }
        // Tapping photos with an empty photo list must still open a dialog.
        f.onTapPhotos(0, emptyList())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // The gem button on the same row must add an AddOverlayFragment to the activity's fragment
        // manager.
        rows(f)[1].findViewById<View>(R.id.gem).performClick()
        waitFor { activity.supportFragmentManager.fragments.any { it is AddOverlayFragment } }
        var translated: String? = null
        // The check is only that the result differs from the input, not that it matches a
        // particular translation.
        f.onTapTranslate("Masarap ang kape", "en", true, f.mList!!.cards!!.first()) { translated = it }
        waitFor { translated != null }
        assertNotEquals("Masarap ang kape", translated)
    }

    @Test
    fun privateAndFollowersOnlyListsAreNotShownToAStranger() {
        val owner = newAccount("own")
        val secret = list(owner, "Secret", private = true, cards = listOf("card-kape"))
        val friends = list(owner, "Friends", private = true, restricted = true)
        start(newAccount("peek"))
        for (l in listOf(secret, friends)) {
            go(R.id.listFragment, ListFragmentArgs(l._id, null).toBundle())
            // The stranger opens each list directly by id. After settle, the page must still have
            // no list set.
            settle()
            assertFalse((current(activity) as? ListFragment)?.mList != null)
        }
    }

    @Test
    fun followerSeesFollowersOnlyListAndCollaboratorSeesPrivateList() {
        val owner = newAccount("own")
        val fan = newAccount("fan")
        val friends = list(owner, "Friends", private = true, restricted = true)
        val secret = list(owner, "Secret", private = true)
        // The fan becomes a collaborator on the private list and a follower of the owner.
        // Collaborating lets the fan open Secret, and following lets them open Friends.
        api.updateCollaborators(owner.token, secret._id, fan.user._id, "").blockingFirst()
        api.followUserByUsername(fan.token, owner.user.username, 1).blockingAwait()
        start(fan)
        assertEquals(friends._id, openList(friends).mList!!._id)
        assertEquals(secret._id, openList(secret).mList!!._id)
    }

    @Test
    fun unsplashSearchListsPicturesFromTheServer() {
        val a = newAccount("pic")
        val l = list(a, "Covers")
        start(a)
        openList(l)
        // A list page is opened first, so the Unsplash screen opened on top of it has a list to
        // return the chosen cover to.
        val f = go(R.id.unsplashFragment, Bundle().apply { putString("query", "kape") })
        waitFor { (f.requireView().findViewById<RecyclerView>(R.id.rv).adapter?.itemCount ?: 0) > 0 }
        // A pick, kept through a garbage collection, comes back to the list page by the crop screen and becomes
        // its cover. Picasso hands over its downloads after a delay, so the clock is moved on.
        rows(f).first().performClick()
        System.gc()
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); current(activity) is CropFragment }
        current(activity).onOptionsItemSelected(RoboMenuItem(R.id.save))
        waitFor { current(activity) is ListFragment }
        // The longer 20 s wait covers the crop and save round trip until the stored picture
        // carries an Unsplash credit.
        waitFor(20_000) { server(a, l).picture?.credit?.startsWith("Unsplash/") == true }
    }

    @Test
    fun addToListSearchesPlacesAndOffersAnOnlinePlaceForTheList() {
        val host = newAccount("host")
        val l = list(host, "Cafes")
        start(newAccount("guest"))
        val f = go(R.id.addToListFragment, AddToListFragmentArgs(l).toBundle())
        val web = shadowOf(f.requireView().findViewById<WebView>(R.id.wv_search))
        // The search page must be asked for places only, with no destinations.
        assertTrue(web.lastLoadedUrl!!.contains("&type=places&"))
        assertFalse(web.lastLoadedUrl!!.contains("include_destinations"))
        val bridge = web.getJavascriptInterface("Android")
        // The bridge's methods are looked up by name and called by reflection, because the bridge
        // is not typed at this point.
        fun page(name: String, vararg args: Any) = bridge.javaClass.methods.first { it.name == name }.invoke(bridge, *args)
        page("nativePlace", "card-kape")
        // The guest owns no lists, so picking a place must show the you_have_no_lists toast
        // instead of adding it.
        waitFor { ShadowToast.getTextOfLatestToast() == f.getString(R.string.you_have_no_lists) }
        page("nativeAdd")
        settle(100)
        // btn1 of the action sheet must lead to the online-place form, with the host's list as its
        // list argument.
        activity.supportFragmentManager.fragments.last { it is AddCustomPlaceActionSheetFragment }.requireView().findViewById<View>(R.id.btn1).performClick()
        settle(100)
        assertEquals(R.id.addOnlinePlaceFragment, nav(activity).currentDestination!!.id)
        assertEquals(l._id, nav(activity).currentBackStackEntry!!.arguments!!.getParcelable<LemiList>("list")!!._id)

        // From the page of their list, the host adds a place found by search; a second pick adds nothing.
        start(host)
        val lf = openList(l)
        // The same place is picked twice through the list's add button. After each pick, the
        // search must close back to this same list fragment.
        repeat(2) {
            waitFor { rows(lf).isNotEmpty() }
            rows(lf).first().findViewById<View>(R.id.btnListAdd).performClick()
            waitFor { current(activity) is AddToListFragment }
            settle()
            val search = shadowOf(current(activity).requireView().findViewById<WebView>(R.id.wv_search)).getJavascriptInterface("Android")
            search.javaClass.methods.first { it.name == "nativePlace" }.invoke(search, "card-kape")
            waitFor { current(activity) === lf }
        }
        // The server must hold the place only once, which shows the second pick added nothing.
        assertEquals(listOf("card-kape"), server(host, l).cards!!.map { it._id })
        waitFor { texts(lf, R.id.name) == listOf("Kape Manila") }
    }

    @Test
    fun reorderKeepsTheExactOrderAndIntroIsSaved() {
        val a = newAccount("ord")
        val p1 = place(a, "One", 120.98, 14.60)
        val p2 = place(a, "Two", 123.88, 10.31)
        val p3 = place(a, "Three", 139.65, 35.67)
        val l = list(a, "Order", cards = listOf(p1, p2, p3))
        start(a)
        val f = go(R.id.reorderFragment, ReorderFragmentArgs(l).toBundle())
        val adapter = f.requireView().findViewById<RecyclerView>(R.id.rv_card).adapter as ReorderCardsAdapter
        // Moving item 0 to position 2 turns [p1, p2, p3] into [p2, p3, p1]. onItemMovementEnd ends
        // the drag before the button saves the order.
        adapter.onItemMove(0, 2)
        adapter.onItemMovementEnd()
        f.requireView().findViewById<Button>(R.id.btnReorder).performClick()
        waitFor { current(activity) !is ReorderFragment }
        assertEquals(listOf(p2, p3, p1), server(a, l).cards!!.map { it._id })

        // The intro editor is given the list as read back after the reorder.
        val intro = go(R.id.editListIntroFragment, EditListIntroFragmentArgs(server(a, l)).toBundle())
        intro.requireView().findViewById<EditText>(R.id.intro).setText("Best in town")
        intro.onOptionsItemSelected(RoboMenuItem(R.id.save))
        waitFor { server(a, l).longDescription == "Best in town" }
    }

    @Test
    fun listMapRoutesBetweenTwoPlacesInBothModes() {
        val a = newAccount("map")
        val p1 = place(a, "Fort", 120.975, 14.595)
        val p2 = place(a, "Park", 120.984, 14.583)
        val l = list(a, "Walk", cards = listOf(p1, p2))
        // The map fragment takes the collection meta as well as the list, so the meta is fetched
        // before start.
        val meta = api.getCollectionMeta(a.token, l._id).blockingFirst()
        start(a)
        val f = go(R.id.listMapFragment, ListMapFragmentArgs(l, meta, null).toBundle()) as ListMapFragment
        settle()
        val results = mutableMapOf<Mode, String?>()
        for (mode in listOf(Mode.Walking, Mode.Driving)) {
            f.onChangeTravelMode(1, mode)
            // Here coordinates are given as lat,lng, the reverse of place()'s lng,lat. Both runs
            // use index 1, and the callback records the result per mode.
            f.calculateRoute(1, "14.595,120.975", "14.583,120.984", mode) { results[mode] = it }
            waitFor { results.containsKey(mode) }
        }
        // Both modes must give a non-empty result, and the two results must differ, which shows
        // the mode reaches the route request.
        assertTrue(results.values.all { !it.isNullOrEmpty() })
        assertTrue(results[Mode.Walking] != results[Mode.Driving])
    }

    @Test
    fun listMapOfOnlyOnlinePlacesOpens() {
        val a = newAccount("web")
        // The place is created with only a name and a web address. The map must still open and
        // count the place as online.
        val shop = api.addCustomPlace(a.token, "Beans Online", "https://beans.example").blockingFirst()._id
        val l = list(a, "Shops", cards = listOf(shop))
        val meta = api.getCollectionMeta(a.token, l._id).blockingFirst()
        start(a)
        val f = go(R.id.listMapFragment, ListMapFragmentArgs(l, meta, null).toBundle())
        settle()
        assertTrue(current(activity) === f)
        assertEquals("1 online place", f.requireView().findViewById<TextView>(R.id.tv_online_places).text.toString())
    }

    @Test
    fun allListsPinsAListAndPinnedListsComeFirst() {
        val a = newAccount("pin")
        val older = list(a, "Older", cards = listOf("card-kape"))
        list(a, "Newer", cards = listOf("card-sushi"))
        start(a)
        val f = go(R.id.allListsFragment, AllListsFragmentArgs(a.user).toBundle())
        waitFor { texts(f, R.id.title, R.id.rv_list).size == 2 }
        // Older was created first; pinning it must move it to the front of the user's collections
        // on the server.
        rows(f, R.id.rv_list).first { it.findViewById<TextView>(R.id.title).text == "Older" }.findViewById<View>(R.id.pin).performClick()
        waitFor { api.getUser(a.token, "@${a.user.username}", "1").blockingFirst().collections!!.first()._id == older._id }
    }

    @Test
    fun followedListShowsInBookmarks() {
        val a = newAccount("auth")
        val l = list(a, "Follow me ${a.user.username}", cards = listOf("card-kape"))
        val b = newAccount("fan")
        start(b)
        val f = openList(l)
        // ImgBell_header sits in the list's header row. Clicking it must put the list in the fan's
        // bookmarks on the server.
        rows(f).first().findViewById<View>(R.id.ImgBell_header).performClick()
        waitFor { api.fetchBookmarks(b.token).blockingFirst().collections.any { it._id == l._id } }
        go(R.id.profileFragment, ProfileFragmentArgs(false).toBundle())
        // The profile is opened first, and the wait is on the activity's bookmarksModel; the
        // bookmarks page is then expected to show the followed list.
        waitFor { activity.bookmarksModel.bookmarks.value?.any { it._id == l._id } == true }
        val bm = go(R.id.bookmarksFragment, BookmarksFragmentArgs(true).toBundle())
        assertEquals(listOf(l.title), texts(bm, R.id.title))
    }
}
