/*
 * Checks the market side of the app against the test server. This covers city market pages and
 * their currency, product, exhibition, business and group pages, claiming coupons and their
 * states, the wallet and gems, and loyalty cards. It also covers web pages that call back into the
 * app through their Android JavaScript bridge. start signs in, resets the shared
 * displayAmountsInGems flag and launches the main activity, and small helpers read views and
 * adapter counts from fragments. Claims that a screen must show on first load are seeded through
 * the api before start.
 */
package travel.lemi.market

import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.PurchasedCouponsNewListAdapter
import travel.lemi.api.GsonProvider
import travel.lemi.fragments.*
import travel.lemi.models.Card
import travel.lemi.models.City
import travel.lemi.models.MarketBusinessesSection
import travel.lemi.models.MarketCouponSection
import travel.lemi.models.PurchasedCouponsList
import travel.lemi.models.parseMarketJSON
import travel.lemi.util.FormattedAmount
import travel.lemi.util.displayAmountsInGems
import travel.lemi.util.stringToDate
import travel.lemi.viewmodels.MarketViewModel
import java.time.Instant

/** Market, products, coupons, wallet, gems, loyalty cards, hand-over pages, deals, groups. */
class MarketJobsTest : JobTest() {

    /**
     * displayAmountsInGems is a top-level flag that outlives a test, so it is set back to money
     * before launch. The gems test then flips it through the UI.
     */
    private fun start(account: Account = resident("shop")): Account {
        signIn(account)
        displayAmountsInGems = false
        activity = launchMain().get()
        return account
    }

    private fun Fragment.rv(id: Int) = requireView().findViewById<RecyclerView>(id)
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun Fragment.visible(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Gives -1 while the recycler has no adapter, so it never equals an expected count of zero or
     * more.
     */
    private fun count(f: Fragment, id: Int) = f.rv(id).adapter?.itemCount ?: -1

    private fun openMarket(cityId: String, name: String, sections: Int): MarketFragment {
        // The city is chosen on the MarketViewModel scoped to the activity before navigating, so
        // the market page opens on that city.
        ViewModelProvider(activity).get(MarketViewModel::class.java).select(City(cityId, name, "", null, null, null))
        val f = go(R.id.marketFragment) as MarketFragment
        waitFor { count(f, R.id.rv) == sections && !f.visible(R.id.loadingSpinner) }
        return f
    }

    private fun claim(a: Account, coupon: String) =
        api.claimfreecoupon(a.token, hashMapOf<String, Any>("id" to coupon)).blockingFirst().close()

    /**
     * Claims the first notification that carries gems, by its id. If no notification has gems,
     * first throws, and the repeat-claim check relies on that.
     */
    private fun welcomeGems(a: Account) = api.claimGems(a.token, api.getNotifications(a.token).blockingFirst().first { (it.gems ?: 0) > 0 }._id).blockingFirst()

    // Each city gets its own sections, currency, exhibitions; the wallet button opens the wallet.
    @Test
    fun browseMarketForTwoCities() {
        start()
        // Manila is expected to have three sections and Tokyo two, and tv_php shows each city's
        // currency symbol.
        var f = openMarket("city_manila", "Manila", 3)
        assertEquals(FormattedAmount.getCurrencySymbol("PHP"), f.text(R.id.tv_php))
        waitFor { f.visible(R.id.ll_exhibitions) }
        f = openMarket("city_tokyo", "Tokyo", 2)
        assertEquals(FormattedAmount.getCurrencySymbol("JPY"), f.text(R.id.tv_php))
        assertEquals("Tokyo", f.text(R.id.city))
        f.requireView().findViewById<View>(R.id.btnNominate).performClick()
        // The nominate button must start an activity whose data is a mailto URI.
        assertEquals("mailto:nominate@company.example", shadowOf(activity).nextStartedActivity.dataString)
        f.requireView().findViewById<View>(R.id.iv_wallet).performClick()
        settle(300)
        assertTrue(current(activity) is WalletFragment)
    }

    // The gems pill shows coupon prices in gems, the money pill in money.
    @Test
    fun gemsAndMoneyDisplay() {
        start()
        val f = openMarket("city_tokyo", "Tokyo", 2)
        f.requireView().findViewById<View>(R.id.ll_gems).performClick()
        assertTrue(displayAmountsInGems)
        // The first section has its own inner recycler of coupons, and its first row is read.
        var coupon = rows(rows(f.rv(R.id.rv))[0].findViewById(R.id.rv))[0]
        assertEquals(View.VISIBLE, coupon.findViewById<View>(R.id.ll_gems_coupons).visibility)
        // The gems price must match the value in the server's coupon data.
        assertEquals("30", coupon.findViewById<TextView>(R.id.tv_gems_coupons).text.toString())
        f.requireView().findViewById<View>(R.id.ll_php).performClick()
        // The row is looked up again, because the recycler rebinds after the switch.
        coupon = rows(rows(f.rv(R.id.rv))[0].findViewById(R.id.rv))[0]
        assertEquals(View.GONE, coupon.findViewById<View>(R.id.ll_gems_coupons).visibility)
        assertEquals(View.VISIBLE, coupon.findViewById<View>(R.id.coupon_amount).visibility)
    }

    // Market parsing: sections keep their order, unknown types and malformed sections are dropped.
    @Test
    fun marketParsing() {
        // The input has five entries: a valid businesses section, an unknown banners type, a
        // coupons section whose data is not a list, a valid coupons section and a bare number.
        // Only the first and fourth entries survive, in that order.
        val json = JsonParser.parseString("""{"currency":"PHP","sections":[
            {"type":"businesses","name":"B","blob":"b","appearance":null,"data":[]},
            {"type":"banners","name":"x"},
            {"type":"coupons","name":"C","blob":"c","appearance":"big","data":"not-a-list"},
            {"type":"coupons","name":"D","blob":"d","appearance":null,"data":[]}, 7]}""")
        val sections = parseMarketJSON(json)
        assertEquals(2, sections.size)
        assertTrue(sections[0] is MarketBusinessesSection)
        assertEquals("D", (sections[1] as MarketCouponSection).name)
        // A top-level array, instead of an object, yields an empty list rather than an error.
        assertTrue(parseMarketJSON(JsonParser.parseString("[]")).isEmpty())
    }

    // A product that can be purchased shows the shop button, which hands over to the web; one that can't, shows none.
    @Test
    fun viewProductAndBuyOnTheWeb() {
        start()
        var f = go(R.id.productDetailsFragment, Bundle().apply { putString("id", "prod-beans") })
        waitFor { !f.visible(R.id.loadingSpinner) }
        assertEquals("House blend beans 250 g", f.text(R.id.tv_ProductsName))
        assertTrue(f.visible(R.id.rlfooter))
        // The shop button hands over to a WebFragment. Popping it returns to the product page
        // before the second product is opened.
        f.requireView().findViewById<View>(R.id.btnShoponWeb).performClick()
        waitFor { current(activity) is WebFragment }
        nav(activity).popBackStack()
        f = go(R.id.productDetailsFragment, Bundle().apply { putString("id", "prod-knife") })
        waitFor { !f.visible(R.id.loadingSpinner) }
        // prod-knife can't be purchased, so the footer with the shop button is gone.
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.rlfooter).visibility)
    }

    // An exhibition lists its header and its businesses.
    @Test
    fun exhibitionDetails() {
        start()
        val f = go(R.id.exhibitionDetailsFragment, Bundle().apply { putString("id", "exhibition-coffee-week"); putString("city", "city_manila") })
        // Row 0 is the exhibition header, which is read for the exhibition's name.
        waitFor { count(f, R.id.rv) == 2 }
        assertEquals("Manila Coffee Week", rows(f.rv(R.id.rv))[0].findViewById<TextView>(R.id.tvName).text.toString())
    }

    // A business's products page lists its products; a product opens its details.
    @Test
    fun businessProducts() {
        // start returns the account, and its token fetches the business user passed to the
        // products page.
        val kape = api.getUser(start().token, "user-kape", null).blockingFirst()
        val f = go(R.id.allProductsFragment, Bundle().apply { putBoolean("isMe", false); putParcelable("user", kape) })
        // One product and at least one category must be loaded before the product row is tapped.
        waitFor { count(f, R.id.rv_AllProducts) == 1 && count(f, R.id.rv_category) > 0 }
        rows(f.rv(R.id.rv_AllProducts))[0].performClick()
        settle(300)
        assertTrue(current(activity) is ProductDetailsFragment)
    }

    // A free coupon is claimed once through the page's bridge (then the wallet opens); the second claim is refused.
    @Test
    fun claimFreeCouponOnce() {
        val me = start()
        // Opens the coupon page anew on each call and returns its bridge. It first checks that the
        // page loaded this coupon's URL.
        fun bridge(): CouponFragment.JavaScriptInterface {
            val f = go(R.id.couponFragment, Bundle().apply { putString("id", "coupon-latte"); putString("purchaseId", null) })
            val web = f.requireView().findViewById<WebView>(R.id.couponWebView)
            assertTrue(shadowOf(web).lastLoadedUrl.contains("coupon/coupon-latte"))
            return shadowOf(web).getJavascriptInterface("Android") as CouponFragment.JavaScriptInterface
        }
        // A successful claim must move on to the wallet.
        bridge().nativeClaimFreeCoupon("", "coupon-latte")
        waitFor { current(activity) is WalletFragment }
        val again = bridge()
        // The coupon page is kept so its child fragment manager can be searched for the refusal
        // dialog.
        val coupon = current(activity)
        again.nativeClaimFreeCoupon("", "coupon-latte")
        waitFor { coupon.childFragmentManager.findFragmentByTag("dialog_alert") != null }
        // The server must still hold a single purchase after the refused second claim.
        assertEquals(1, api.getPurchasedCouponsList(me.token).blockingFirst().size)
    }

    // The wallet shows the server's counts and leads to gems.
    @Test
    fun openWallet() {
        val me = resident("wallet")
        // Gems and a coupon are claimed before start, so the wallet shows them when it first
        // loads.
        welcomeGems(me)
        claim(me, "coupon-latte")
        start(me)
        val f = go(R.id.walletFragment)
        waitFor { f.visible(R.id.card_details) }
        // Each counter must match what the server holds for this account after the two claims.
        assertEquals("50", f.text(R.id.tv_gemsCount))
        assertEquals("1", f.text(R.id.tv_Count))
        assertEquals("2", f.text(R.id.tv_loyaltyCount))
        f.requireView().findViewById<View>(R.id.rl_Gems).performClick()
        settle(300)
        assertTrue(current(activity) is GemsFragment)
    }

    // My claimed coupon is listed and opens the coupon page; the history link shows a date header and the purchase.
    @Test
    fun purchasedCouponsAndHistory() {
        val me = resident("coupons")
        claim(me, "coupon-latte")
        start(me)
        val f = go(R.id.purchasedCouponsListFragment)
        waitFor { count(f, R.id.rvCouponsList) == 1 }
        rows(f.rv(R.id.rvCouponsList))[0].findViewById<View>(R.id.useNowButton).performClick()
        settle(300)
        assertTrue(current(activity) is CouponFragment)
        // A fresh coupons list page is opened for the history link, because the coupon page is now
        // on top.
        go(R.id.purchasedCouponsListFragment).requireView().findViewById<View>(R.id.history).performClick()
        settle(300)
        val h = current(activity)
        assertTrue(h is PurchasedCouponsHistoryFragment)
        // The count of two is the date header plus the single purchase.
        waitFor { count(h, R.id.rvCouponsHistory) == 2 }
    }

    // Coupon states: a fresh coupon can be used; a used or expired one can only be removed.
    @Test
    fun couponStates() {
        val me = resident("states")
        claim(me, "coupon-latte")
        // The claimed coupon is turned into a JSON tree with the app's own Gson provider. The
        // altered copies below therefore parse back the same way server data does.
        val raw = GsonProvider.providerWithFlexibleDateParsing().toJsonTree(api.getPurchasedCouponsList(me.token).blockingFirst()[0]).asJsonObject
        // Each variant is a deep copy, so setting used and expired on one copy leaves the others
        // and raw untouched.
        fun variant(used: Boolean, expired: Boolean) = raw.deepCopy().apply { addProperty("used", used); addProperty("expired", expired) }
        // The order is fresh, used, expired, and positions 0, 1 and 2 below follow it.
        val list = GsonProvider.providerWithFlexibleDateParsing().fromJson(
            com.google.gson.JsonArray().apply { add(variant(false, false)); add(variant(true, false)); add(variant(false, true)) },
            PurchasedCouponsList::class.java)
        start(me)
        val removed = mutableListOf<String>()
        val adapter = PurchasedCouponsNewListAdapter({}, { removed += it._id })
        adapter.setData(list)
        val parent = FrameLayout(activity)
        // A new holder is created and bound for each position, so the three views share no state.
        val views = (0..2).map { i -> adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) }.itemView }
        assertEquals(View.VISIBLE, views[0].findViewById<View>(R.id.useNowButton).visibility)
        assertEquals(View.GONE, views[0].findViewById<View>(R.id.removeButton).visibility)
        for (v in views.drop(1)) {
            assertEquals(View.GONE, v.findViewById<View>(R.id.useNowButton).visibility)
            // Used and expired rows both show the coupons_expired text in the date field.
            assertEquals(context.getString(R.string.coupons_expired), v.findViewById<TextView>(R.id.date).text.toString())
            v.findViewById<View>(R.id.removeButton).performClick()
        }
        // The remove callback must have fired once for each of the two removable rows.
        assertEquals(2, removed.size)
    }

    // Coupon dates come from the server in UTC on a 24-hour clock: half past noon stays half past noon.
    @Test
    fun serverTimestampsAreReadAsUtc() {
        // Comparing with Instant.parse of the same instant fails by the zone offset if the string
        // is read as local time.
        assertEquals(Instant.parse("2030-01-05T12:30:00Z").toEpochMilli(), stringToDate("2030-01-05T12:30:00.000Z")!!.time)
    }

    // The welcome gems are claimed once from the inbox (celebration overlay), the balance and ledger change.
    @Test
    fun claimGemsFromNotification() {
        val me = start()
        val f = go(R.id.notificationsFragment)
        // The inbox holds two notifications, and the claim button is on the second one, at index
        // 1.
        waitFor { count(f, R.id.rv) == 2 }
        val claim = rows(f.rv(R.id.rv))[1].findViewById<View>(R.id.claimButton)
        assertEquals(View.VISIBLE, claim.visibility)
        claim.performClick()
        // The celebration is a GemsOverlayFragment under the dialog_alert tag in the inbox's child
        // fragment manager.
        waitFor { f.childFragmentManager.findFragmentByTag("dialog_alert") is GemsOverlayFragment }
        assertEquals(50, api.getWalletDetails(me.token).blockingFirst().gems)
        assertEquals(1, api.getTransactions(me.token).blockingFirst().size)
        // A second claim through the api must fail, either because no gems notification is left or
        // because the server refuses it.
        assertTrue(runCatching { welcomeGems(me) }.isFailure)
        // The gems page gets the balance as a string argument and must list the single transaction
        // from the server.
        val g = go(R.id.gemsFragment, Bundle().apply { putString("gems", "50") })
        waitFor { count(g, R.id.rv_transactions) == 1 }
        g.requireView().findViewById<View>(R.id.img_earn).performClick()
        settle(300)
        assertTrue(current(activity) is WebFragment)
    }

    // A stamps card opens the stamps sheet, a tiers card the tiers sheet (points still needed, the business's place),
    // whose benefits open the benefits screen.
    @Test
    fun loyaltyCards() {
        start()
        val f = go(R.id.loyaltyCardsFragment)
        waitFor { count(f, R.id.rv) == 2 }
        // Every row is tapped, which opens both sheets, one for each card type.
        rows(f.rv(R.id.rv)).forEach { it.performClick() }
        settle(300)
        val sheets = activity.supportFragmentManager.fragments
        assertTrue(sheets.any { it is LoyaltyCardsStampsActionSheetFragment })
        val tiers = (sheets.first { it is LoyaltyCardsTiersActionSheetFragment } as DialogFragment).dialog!!
        // The tiers sheet must show the points still needed, built from the same string resource
        // with the number from the server.
        assertEquals(context.getString(R.string.you_re_php_from_the_next, "3"), tiers.findViewById<TextView>(R.id.tvTierPoints).text.toString())
        tiers.findViewById<View>(R.id.cardViewBusinessDetails).performClick()
        // The business details card must navigate with the business's place as the card argument.
        waitFor { nav(activity).currentBackStackEntry?.arguments?.getParcelable<Card>("card")?._id == "card-sushi" }
        activity.onBackPressedDispatcher.onBackPressed()
        settle(300)
        tiers.findViewById<View>(R.id.cardTierBenefits).performClick()
        settle(300)
        assertTrue(current(activity) is LoyaltyTierBenefitsFragment)
    }

    // The hand-over page closes through its bridge; e-mail links open the e-mail chooser.
    @Test
    fun handOverPage() {
        start()
        // The profile is opened first, so that closing the hand-over page must land back on it.
        go(R.id.profileFragment, Bundle().apply { putBoolean("isUniversalPersonal", false) })
        val f = go(R.id.webNativeFragment, Bundle().apply { putString("url", backend.baseUrl + "partner/customers") })
        val web = f.requireView().findViewById<WebView>(R.id.webNative)
        // The app must take over a mailto link, returning true and starting a chooser intent.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mailto:hello@kape-manila.test"))
        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        (shadowOf(web).getJavascriptInterface("Android") as WebNativeFragment.JavaScriptInterface).nativeClose()
        settle(300)
        assertTrue(current(activity) is ProfileFragment)
    }

    // Deleting a voucher from the deal page asks first, then removes the claim on the server.
    @Test
    fun useDealAndDeleteVoucher() {
        val me = resident("deal")
        claim(me, "coupon-latte")
        val purchase = api.getPurchasedCouponsList(me.token).blockingFirst()[0]._id
        start(me)
        // The deal page's bridge is asked to delete the claimed purchase by its id.
        val f = go(R.id.dealFragment, Bundle().apply { putString("url", backend.baseUrl + "partner/deal") })
        (shadowOf(f.requireView().findViewById<WebView>(R.id.wv_deal)).getJavascriptInterface("Android") as DealFragment.JavaScriptInterface)
            .nativeVoucherDelete(purchase)
        settle(300)
        // The confirmation is a DialogFragment in the deal page's child fragment manager.
        val alert = f.childFragmentManager.fragments.first { it is DialogFragment } as DialogFragment
        (alert.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // In this alert the negative button confirms: after it, the deal page closes and the
        // server holds no purchases.
        waitFor { current(activity) !is DealFragment }
        assertTrue(api.getPurchasedCouponsList(me.token).blockingFirst().isEmpty())
    }

    // A group shows its details, promos, businesses and members; a promo opens the coupon, businesses their list.
    @Test
    fun viewGroup() {
        start()
        val f = go(R.id.groupFragment, Bundle().apply { putString("id", "group-foodies") })
        waitFor { f.text(R.id.tvName) == "Foodies" }
        // The three sections load separately, so all three counts are awaited together once the
        // name is shown.
        waitFor { count(f, R.id.rv_promos) == 1 && count(f, R.id.rv_spotlight_businesses) == 2 && count(f, R.id.rv_spotlight_members) == 1 }
        rows(f.rv(R.id.rv_promos))[0].performClick()
        settle(300)
        assertTrue(current(activity) is CouponFragment)
        // Popping the coupon page returns to the group page before the businesses link is tried.
        nav(activity).popBackStack()
        settle(300)
        f.requireView().findViewById<View>(R.id.llbusinesses).performClick()
        settle(300)
        assertTrue(current(activity) is GroupBusinessFragment)
    }

    // The membership screen names the group and asks before leaving.
    @Test
    fun groupMembership() {
        start()
        val f = go(R.id.groupMemberSuccessFragment, Bundle().apply { putString("groupName", "Foodies") })
        // The heading is the you_are_a_member_of_finds string filled with the group name passed
        // in.
        assertEquals(context.getString(R.string.you_are_a_member_of_finds, "Foodies"), f.text(R.id.groupName))
        f.requireView().findViewById<View>(R.id.leaveButton).performClick()
        settle(100)
        // Leaving does not happen at once: the click must first show a dialog under the
        // dialog_alert tag.
        assertTrue(f.childFragmentManager.findFragmentByTag("dialog_alert") is DialogFragment)
    }
}
