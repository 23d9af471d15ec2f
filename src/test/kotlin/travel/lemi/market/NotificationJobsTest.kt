package travel.lemi.market

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.LinkType
import travel.lemi.activities.MainActivity
import travel.lemi.activities.SplashActivity
import travel.lemi.fragments.WebFragment
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Notification
import travel.lemi.models.NotificationAction
import travel.lemi.models.Post
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.DeepLinkUtil
import travel.lemi.util.Shareable
import java.util.Date

/** Push, deep links, in-app links, the inbox and the web screen. */
class NotificationJobsTest : JobTest() {

    private fun dest() = nav(activity).currentDestination?.id

    /** Plays OneSignal: hands App's opened handler a notification with the server's extras. */
    private fun push(vararg data: Pair<String, String>): Intent {
        OneSignal.notificationOpened(JSONObject(mapOf(*data)))
        return shadowOf(context).nextStartedActivity
    }

    /** Runs the splash with the intent and returns the intent it hands to MainActivity. */
    private fun splash(intent: Intent): Intent {
        val s = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        waitFor { shadowOf(s).peekNextStartedActivity() != null }
        return shadowOf(s).nextStartedActivity
    }

    private fun main(intent: Intent): MainActivity {
        activity = launchMain(Intent(context, MainActivity::class.java).putExtras(intent.extras ?: Bundle())).get()
        settle(300)
        return activity
    }

    private fun link(url: String) = splash(Intent(Intent.ACTION_VIEW, Uri.parse(url), context, SplashActivity::class.java))

    // A "wallet" push goes through the splash to the wallet.
    @Test
    fun walletPushOpensTheWallet() {
        signIn(resident("push"))
        val toSplash = push("ntype" to "Wallet")
        assertEquals(SplashActivity::class.java.name, toSplash.component?.className)
        main(splash(toSplash))
        assertEquals(R.id.walletFragment, dest())
    }

    // The ntype table: welcome, challenge and a follow open the inbox, gift_coupon my coupons; chat is not routed.
    @Test
    fun pushTypeRouting() {
        signIn(resident("ntype"))
        mapOf("welcome" to R.id.notificationsFragment, "challenge" to R.id.notificationsFragment,
            "user_bookmark" to R.id.notificationsFragment, "gift_coupon" to R.id.purchasedCouponsListFragment,
            "chat" to R.id.homeFragment).forEach { (type, to) ->
            main(splash(push("ntype" to type)))
            assertEquals(type, to, dest())
        }
    }

    private fun badge() = activity.findViewById<TextView?>(R.id.badge_text_view)?.text?.toString()

    // A follow, a saved list and the welcome gems open the user, the list and the wallet; then the badge
    // counts only what came after the last visit to the inbox.
    @Test
    fun inboxRoutesAndBadge() {
        val me = resident("inbox")
        val fan = resident("fan")
        val list = api.createList(me.token, "Noodles", false, false).blockingFirst()
        api.followList(fan.token, list._id, 1).blockingFirst()
        api.followUserByUsername(fan.token, me.user.username, 1).blockingAwait()
        signIn(me)
        activity = launchMain().get()
        listOf("following" to R.id.userFragment, "saved" to R.id.listFragment, "Welcome" to R.id.walletFragment).forEach { (text, to) ->
            nav(activity).navigate(R.id.notificationsFragment)
            settle(300)
            val rv = current(activity).requireView().findViewById<RecyclerView>(R.id.rv)
            waitFor { rv.adapter!!.itemCount == 4 }
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 4000)
            (1 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.text).text.contains(text) }.performClick()
            waitFor { dest() == to }
        }
        assertNull(badge())
        api.followUserByUsername(resident("fan2").token, me.user.username, 1).blockingAwait()
        OneSignal.notificationReceived(null)
        waitFor { badge() == "1" }
    }

    // Share links open the app through the splash: a user link and a list link name them to MainActivity,
    // a post link opens the post, an unknown link opens the web screen at its own address.
    @Test
    fun externalDeepLinks() {
        val me = resident("links")
        signIn(me)
        val toUser = link("https://lemiapp.com/kape.manila")
        assertEquals(LinkType.USER, toUser.getSerializableExtra("type"))
        assertEquals("kape.manila", toUser.getStringExtra("username"))
        val list = api.createList(me.token, "Coffee crawl", false, false).blockingFirst()
        val toMain = link("https://lemiapp.com/list/${list._id}")
        assertEquals(LinkType.LIST, toMain.getSerializableExtra("type"))
        assertEquals(list._id, toMain.getStringExtra("id"))
        api.postToFeed(me.token, list._id, "card-kape", "recommendation", "Good beans", "1").blockingFirst()
        val shared = api.getCollection(me.token, list._id).blockingFirst()
        val toPost = link(Shareable.post(shared, me.user, shared.cards!!.first(), false))
        assertEquals("card-kape", toPost.getParcelableExtra<Post>("post")!!.relatedCard._id)
        main(toPost)
        assertEquals(R.id.postFragment, dest())
        main(link("https://lemiapp.com/no/such/thing/here"))
        assertEquals(R.id.webFragment, dest())
        assertEquals("https://app.example/no/such/thing/here",
            shadowOf((current(activity) as WebFragment).requireView().findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }

    // Signed out, a card link still hands on to the app, which opens on the welcome screen.
    @Test
    fun cardLinkWhenSignedOut() {
        main(link("https://lemiapp.com/card/card-kape"))
        assertEquals(R.id.welcomeFragment, dest())
    }

    // LinkType routing table: the extras the splash hands on open the matching screen.
    @Test
    fun linkTypeRouting() {
        val me = resident("ltype")
        signIn(me)
        fun extras(type: LinkType, vararg s: Pair<String, String>) =
            Intent().putExtras(Bundle().apply { putSerializable("type", type); s.forEach { putString(it.first, it.second) } })
        main(extras(LinkType.USER, "username" to me.user.username))
        assertEquals(R.id.profileFragment, dest())
        main(extras(LinkType.PRODUCT, "id" to "prod-beans"))
        assertEquals(R.id.productDetailsFragment, dest())
        main(extras(LinkType.UNKNOWN, "url" to "somewhere"))
        assertEquals(R.id.webFragment, dest())
    }

    // In-app links resolve through the server and reach the listener by kind.
    @Test
    fun inAppLinks() {
        signIn(resident("inapp"))
        val got = mutableListOf<String>()
        val listener = object : DeepLinkListener {
            override fun onLinkTypeList(type: LinkType, listForComment: LemiList, comments: Boolean, id: String?) { got += "list" }
            override fun onLinkTypePost(post: Post, type: LinkType, lemiList: LemiList) { got += "post" }
            override fun onLinkTypeCard(card: Card, type: LinkType) { got += "card:" + card._id }
            override fun onLinkTypeUsername(username: String) { got += "user:$username" }
            override fun onLinkTypeUnknown(type: LinkType, url: String) { got += "unknown" }
            override fun onLinkTypeProducts(id: String, userid: String, type: LinkType) { got += "product:$id" }
            override fun onNullException() { got += "null" }
        }
        val util = DeepLinkUtil(context, listener)
        util.callDeepLink("https://lemiapp.com/kape.manila", true)
        waitFor { got.size == 1 }
        util.callDeepLink("https://lemiapp.com/card/card-kape")
        waitFor { got.size == 2 }
        util.callDeepLink("https://lemiapp.com/nothing/at/all/here")
        waitFor { got.size == 3 }
        assertEquals(listOf("user:kape.manila", "card:card-kape", "unknown"), got)
    }

    // NotificationAction routing table: the server's type picks the action.
    @Test
    fun notificationActionTable() {
        fun n(type: String, card: String? = null) = Notification("n", type, "t", null, Date(), null, "l", card, null, null, null)
        val table = mapOf("card_like" to NotificationAction.Post, "collection_bookmark" to NotificationAction.List,
            "user" to NotificationAction.User, "user_bookmark" to NotificationAction.UserBookmark, "wallet" to NotificationAction.Wallet,
            "gift_coupon" to NotificationAction.Coupon, "challenge" to NotificationAction.Challenge, "chat" to NotificationAction.Chat,
            "remark" to NotificationAction.Comment, "something_new" to NotificationAction.Default)
        table.forEach { (type, action) -> assertEquals(type, action, n(type).action) }
        assertEquals(NotificationAction.CardComment, n("tagged_remark", "c").action)
    }

    // The web screen loads its page and hands it to the external browser from the menu.
    @Test
    fun webPage() {
        signIn(resident("web"))
        activity = launchMain().get()
        val url = backend.baseUrl + "partner/help"
        nav(activity).navigate(R.id.global_web, Bundle().apply { putString("url", url) })
        settle(300)
        val f: Fragment = current(activity)
        assertEquals(url, shadowOf(f.requireView().findViewById<WebView>(R.id.web)).lastLoadedUrl)
        f.onOptionsItemSelected(RoboMenuItem(R.id.external_browser))
        val out = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals(url, out.dataString)
    }
}
