/*
 * Resolves a link through ApiManager.deepLink, maps the returned type string to a LinkType and
 * reports the result to a DeepLinkListener, fetching more data first for card and list links.
 * Every request runs on the io scheduler, delivers on the main thread and is added to the shared
 * calls container, so disposing that container cancels any chain still pending. A list link that
 * names a card runs three steps in order: getList loads the collection, getListMetaData loads its
 * metadata, and preparePostData builds a post from both. A failed request or a missing token ends
 * in onNullException.
 */
package travel.lemi.util

import android.content.Context
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.LinkType
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta

open class DeepLinkUtil(
    protected var context: Context,
    private var deepLinkListener: DeepLinkListener
) {
    /**
     * Holds every subscription made here and is protected, so subclasses can clear or dispose the
     * pending requests.
     */
    protected val calls = CompositeDisposable()

    fun callDeepLink(url: String, isLemiUrl: Boolean = false) {
        // Only when isLemiUrl is true is the url passed through segmentsOfURl; otherwise the whole
        // url is sent as the lookup key.
        val path = if (isLemiUrl) segmentsOfURl(url) else url
        calls.add(
            ApiManager.deepLink(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The inner when turns the type string into a LinkType, and any value not
                        // listed, including null, becomes UNKNOWN.
                        when (when (it.type) {
                            "user" -> LinkType.USER
                            "post" -> LinkType.POST
                            "list" -> LinkType.LIST
                            "card" -> LinkType.CARD
                            "product" -> LinkType.PRODUCT
                            else -> LinkType.UNKNOWN
                        }) {
                            LinkType.PRODUCT -> {
                                // A product link with no product ends this callback without
                                // telling the listener, and a missing user is sent as an empty
                                // string.
                                it.product?.let { product ->
                                    deepLinkListener.onLinkTypeProducts(
                                        product,
                                        it.user ?: "",
                                        LinkType.PRODUCT
                                    )
                                } ?: return@subscribe
                            }
                            LinkType.CARD -> {
                                // Only the card id is known here, so getCardDetails fetches the
                                // full card before the listener is called.
                                it.card?.let { cardId ->
                                    getCardDetails(cardId)
                                } ?: return@subscribe
                            }
                            LinkType.LIST -> {
                                // A list with a card goes through the metadata path to build a
                                // post. A list with comments and no card opens the list directly
                                // with isFromComment set. A list with neither produces no
                                // callback.
                                if (it.list != null && it.card != null) {
                                    it.list?.let { listId ->
                                        getList(
                                            listId,
                                            it.card!!,
                                            id = null
                                        )
                                    } ?: return@subscribe
                                } else if (it.list != null && it.comments != null) {   // Comment case
                                    // The list id as text is handed back to the listener through
                                    // onLinkTypeList, and the empty cardId is never checked
                                    // because the comment branch skips getListMetaData.
                                    val id = it.list.toString()
                                    it.list?.let { listId ->
                                        getList(listId, "", true, id)
                                    } ?: return@subscribe
                                }
                            }
                            LinkType.POST -> {}
                            LinkType.UNKNOWN -> {
                                // Passes the url as the caller gave it, not the segmented path.
                                deepLinkListener.onLinkTypeUnknown(LinkType.UNKNOWN, url)
                            }
                            LinkType.USER -> {
                                // A missing username is sent as an empty string.
                                deepLinkListener.onLinkTypeUsername(
                                    it.username ?: ""
                                )
                            }
                            // "story" is not mapped above, so this branch is never reached.
                            LinkType.STORY -> {}
                        }
                    },
                    {
                        // Any error from the deep-link request reports onNullException and prints
                        // the throwable.
                        deepLinkListener.onNullException()
                        println(it)
                    })
        )
    }

    /**
     * Loads the collection, then either gives it straight to the listener for comment links or
     * passes it on to getListMetaData. Without a token it reports onNullException and makes no
     * request.
     */
    private fun getList(listId: String, cardId: String, isFromComment: Boolean = false, id: String?) {
        val token = Auth.getToken(context)
        if (token.isNullOrEmpty()) {
            deepLinkListener.onNullException()
            return
        }
        calls.add(
            ApiManager.getCollection(token, listId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ i: LemiList ->
                    if (isFromComment) {
                        deepLinkListener.onLinkTypeList(LinkType.LIST, i, true, id)
                    } else {
                        getListMetaData(listId, cardId, i)
                    }
                }, {
                    deepLinkListener.onNullException()
                })
        )
    }

    private fun getListMetaData(listId: String, cardId: String, lemiList: LemiList) {
        val token = Auth.getToken(context)
        // An empty listId, cardId or token stops the chain here with onNullException.
        if (listId.isEmpty() || cardId.isEmpty() || token.isNullOrEmpty()) {
            deepLinkListener.onNullException()
            return
        }
        calls.add(
            ApiManager.getCollectionMeta(token, listId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ meta: ListMeta ->
                    preparePostData(cardId, lemiList, meta)
                }, {
                    deepLinkListener.onNullException()
                })
        )
    }

    private fun preparePostData(cardId: String, lemiList: LemiList, listMeta: ListMeta) {
        // A null cards list gives a null card, so nothing is reported. first throws when no card
        // has the id, so a post is only built for a card present in the list.
        val card = lemiList.cards?.first { it._id == cardId }
        if (card != null) {
            val post = card.toPost(lemiList, listMeta)
            deepLinkListener.onLinkTypePost(post, LinkType.POST, lemiList)
        }
    }

    private fun getCardDetails(id: String) {
        // When offline, shows a long toast and makes no request, so the listener gets no callback.
        if (!isConnected(context)) {
            Toast.makeText(
                App.context,
                context.resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // A null token returns silently, unlike getList, which reports onNullException.
        val token = Auth.getToken(App.context) ?: return

        calls.add(
            ApiManager.getCardDetails(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ i: Card ->
                    deepLinkListener.onLinkTypeCard(i, LinkType.CARD)
                }, {
                    // Prints the error message, then reports onNullException.
                    println(it.message)
                    deepLinkListener.onNullException()
                })
        )
    }

}
