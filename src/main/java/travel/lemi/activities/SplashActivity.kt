/*
 * Launch activity that keeps the system splash screen up while it works out what MainActivity
 * should open. On create it prefetches feature flags when a token exists. It then either sends the
 * incoming link's path to ApiManager.deepLink or forwards the intent's extras unchanged. A
 * resolved link becomes a LinkType, and per type further requests fetch the list and its metadata,
 * the card or the user, packing the result into a Bundle. Each branch ends by starting
 * MainActivity and finishing this activity, usually with no extras when data, a token or a request
 * is missing or fails. All subscriptions share one CompositeDisposable that is cleared on destroy.
 */
package travel.lemi.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.App
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.User
import travel.lemi.util.isConnected
import travel.lemi.util.FeatureFlagManager

class SplashActivity : AppCompatActivity() {
    /**
     * Holds every subscription started here, so onDestroy can dispose of them together.
     */
    private val calls = CompositeDisposable()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, as the splash screen library requires.
        val splashScreen = installSplashScreen()
    super.onCreate(savedInstanceState)
        // The condition is always true, so the splash stays visible until this activity finishes
        // and hands over to MainActivity.
        splashScreen.setKeepOnScreenCondition { true }
        // Prefetch feature flags
        val token = Auth.getToken(this)
        // Without a token no flags are requested; the link handling below does not wait for the
        // flag request either way.
        if(token!=null) {
            FeatureFlagManager.requestFeatureFlags(token, this)
        }

        // Resolves an incoming link, or forwards the incoming extras (push notification) to the
        // main activity.
        registerDeepLink()
    }

    /**
     * url is the link's path segments joined by "/", not a full address, and the server's answer
     * decides the LinkType. The request runs on the io scheduler and the result is handled on the
     * main thread, because every branch starts an activity.
     */
    private fun callApi(url: String) {
        calls.add(ApiManager.deepLink(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("it", "" + it.type)
                Log.e("it", "" + it)
                // String match is exact and case-sensitive, so any type outside these six, such as
                // "Post", becomes UNKNOWN.
                val type: LinkType = when (it.type) {
                    "post" -> {
                        LinkType.POST
                    }

                    "list" -> {
                        LinkType.LIST
                    }

                    "user" -> {
                        LinkType.USER
                    }

                    "card" -> {
                        LinkType.CARD
                    }

                    "product" -> {
                        LinkType.PRODUCT
                    }

                    "story" -> {
                        LinkType.STORY
                    }

                    else -> {
                        LinkType.UNKNOWN
                    }
                }

                when (type) {
                    LinkType.UNKNOWN -> {
                        // Passes the link's relative path on so the main activity can still
                        // handle a link it has no type for.
                        val b = Bundle().apply {
                            putSerializable("type", type)
                            putString("url", url)
                        }
                        // MainActivity receives the UNKNOWN type together with the path under
                        // "url".
                        callNextActivity(b)
                    }
                    LinkType.POST -> {
                        // A post needs both a list id and a card id; if either is missing,
                        // MainActivity opens with no extras. return@subscribe leaves only this
                        // lambda.
                        val id = it.list ?: return@subscribe callNextActivity()
                        val cardId = it.card ?: return@subscribe callNextActivity()
                        getList(id, cardId)
                    }
                    LinkType.CARD -> {
                        // getCardDetails returns Unit, which is never null, so the elvis runs only
                        // when the card id itself is null.
                        it.card?.let { id -> getCardDetails(id) } ?: callNextActivity()
                    }
                    LinkType.PRODUCT -> {
                        val b = Bundle().apply {
                            putSerializable("type", LinkType.PRODUCT)
                            // A null product id is stored as null under "id".
                            putString("id", it.product)
                        }
                        callNextActivity(b)
                    }

                    LinkType.STORY -> {
                        // A missing username is sent as an empty string, so the lookup still runs
                        // and its result or failure decides what MainActivity receives.
                        getUserStory(it.username ?: "")
                    }

                    LinkType.USER -> {
                        // This branch starts MainActivity directly, without the task flags and the
                        // zero-length transition that callNextActivity applies.
                        val intent = Intent(
                            this,
                            MainActivity::class.java
                        )
                        val b = Bundle().apply {
                            putSerializable("type", type)
                            putString("id", it.user)
                            putString("username", it.username)
                        }
                        intent.putExtras(b)
                        startActivity(intent)
                        finish()
                    }
                    LinkType.LIST -> {
                        // A list answer that carries a card is a shared post, so that post opens,
                        // as in DeepLinkUtil.
                        val listId = it.list
                        val cardId = it.card
                        // For example, list "a" with card "b" goes through getList and
                        // getListMetaData and opens as a POST, while list "a" on its own opens as
                        // a LIST by id.
                        if (listId != null && cardId != null) {
                            getList(listId, cardId)
                            return@subscribe
                        }
                        val intent = Intent(
                            this,
                            MainActivity::class.java
                        )
                        val b = Bundle().apply {
                            putSerializable("type", type)
                            putString("id", it.list)
                        }
                        intent.putExtras(b)
                        startActivity(intent)
                        finish()
                    }
                }

            }, {
                // A failed link lookup falls back to MainActivity with no extras.
                callNextActivity()
                println(it)
            })
        )
    }

    /**
     * On success the fetched User travels as a parcel under "user", typed as STORY; a missing
     * token or any error opens MainActivity with no extras.
     */
    private fun getUserStory(username: String) {
        val token = Auth.getToken(App.context) ?: return callNextActivity()
        calls.add(
            ApiManager.getUserByUsername(
                token,
                username
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user: User ->
                    val b = Bundle().apply {
                        putSerializable("type", LinkType.STORY)
                        putParcelable("user",user)
                    }

                    callNextActivity(b)

                }) { throwable: Throwable -> callNextActivity() }
        )
    }

    /**
     * With isFromComment set, the fetched list goes straight to MainActivity with the comments
     * flag and the result of isAccessible. Otherwise the list's metadata is fetched next, to build
     * a post.
     */
    private fun getList(id: String, cardId: String, isFromComment: Boolean = false) {

        val token = Auth.getToken(this)
        // A null or empty token skips the request entirely.
        if (token == null || token.isEmpty()) {
            callNextActivity()
            return
        }

        calls.add(
            ApiManager.getCollection(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->

                    if(isFromComment){
                        val b = Bundle().apply {
                            putSerializable("type", LinkType.LIST)
                            putParcelable("listForComment", list)
                            putBoolean("comments", true)
                            putBoolean("isAccessible",list.isAccessible(this@SplashActivity))
                        }
                        callNextActivity(b)
                    }
                    else{
                        // The fetched list is passed along so the metadata step can build the post
                        // from both.
                        getListMetaData(id, cardId, list)

                    }


                }, {
                    callNextActivity()
                })
        )
    }

    /**
     * Second step behind a post link: it re-checks the ids and the token, fetches the list's
     * metadata and hands list plus metadata to prepareDataForNextActivity.
     */
    private fun getListMetaData(
        id: String,
        cardId: String,
        lemiList: LemiList
    ) {
        val token = Auth.getToken(this)
        // Empty ids count as missing, so an empty card id never reaches the card search.
        if (id.isEmpty() || cardId.isEmpty() || token == null || token.isEmpty()) {
            callNextActivity()
            return
        }
        calls.add(
            ApiManager.getCollectionMeta(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ meta ->
                    prepareDataForNextActivity(cardId, lemiList, meta)
                }, {
                    callNextActivity()
                })
        )
    }

    private fun getCardDetails(id: String) {
        // Offline, a toast is shown and MainActivity opens without the card, with no request
        // attempted.
        if (!isConnected(this)) {
            Toast.makeText(
                App.context,
                resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            callNextActivity()
            return
        }
        val token = Auth.getToken(App.context) ?: return callNextActivity()
        calls.add(
            ApiManager.getCardDetails(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ card ->
                    val b = Bundle().apply {
                        putSerializable("type", LinkType.CARD)
                        putParcelable("card", card)
                    }
                    callNextActivity(b)
                }, {
                    println(it.message)
                    callNextActivity()
                })
        )
    }

    /**
     * The card whose _id equals cardId becomes a post through toPost. For example, cardId "b"
     * among cards "a" and "b" picks the second card. With no cards or no match, MainActivity opens
     * with no extras.
     */
    private fun prepareDataForNextActivity(
        cardId: String,
        lemiList: LemiList,
        listMeta: ListMeta
    ) {
        val card = lemiList.cards?.firstOrNull { it._id == cardId } ?: run {
            callNextActivity()
            return
        }
        val post = card.toPost(lemiList, listMeta)
        val b = Bundle().apply {
            putParcelable("post", post)
            putSerializable("type", LinkType.POST)
        }
        callNextActivity(b)
    }

    /**
     * Common exit for most paths: a null bundle means MainActivity receives no extras.
     */
    private fun callNextActivity(b: Bundle? = null) {
        val i = Intent(
            this,
            MainActivity::class.java
        )
        b?.apply { i.putExtras(this) }
        // When Auth.isFromShareAction is true, MainActivity starts without NEW_TASK and CLEAR_TOP.
        // Otherwise CLEAR_TOP closes any activities above an existing MainActivity in its task.
        if(!Auth.isFromShareAction(this)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(i)
        finish()
        // Called after startActivity and finish so that no transition animation plays for the
        // switch.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes of every pending subscription, so no callback starts MainActivity after
        // this activity is gone.
        calls.clear()
    }

    /**
     * Only the path reaches the server: a link whose path is /l/abc is sent as "l/abc". Without
     * link data, the extras (or an empty bundle) go straight to MainActivity.
     */
    private fun registerDeepLink() {
        // The return keeps the extras path below from also running when link data exists.
        intent.data?.let { callApi(it.pathSegments.joinToString("/")); return }
        callNextActivity(intent.extras ?: Bundle())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later reads of intent see it; nothing here runs
        // registerDeepLink again.
        this.intent = intent
    }
}
