/*
 * Shows a deal page in a JavaScript-enabled WebView and exposes a bridge object named "Android" so
 * the page's scripts can open a place or delete a voucher. While the page loads, the user's lists
 * are fetched in the background. A place request fetches the card, then the metadata of the most
 * recently updated list, builds a Post and navigates to it after a short delay. Page confirm
 * dialogs and voucher deletion both use a two-button alert on the child fragment manager, and
 * every network subscription goes into one container that is cleared when the fragment is
 * destroyed.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import kotlin.concurrent.schedule
import kotlinx.android.synthetic.main.fragment_deal.view.*
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.Post
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.navigateSafely

class DealFragment : Fragment() {

    private lateinit var viewOfLayout: View

    /**
     * Every subscription made here, including those started from the JavaScript bridge, is added
     * to this container so onDestroy can dispose of them all at once.
     */
    private val calls = CompositeDisposable()

    private var javascriptInterface = JavaScriptInterface()

    /**
     * Stays empty until fetchLists succeeds, and also stays empty if there is no token, so a place
     * tap before then does nothing.
     */
    private var lists: List<LemiList> = listOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_deal, container, false)

        // A null arguments bundle is replaced by an empty one, so the argument lookup still runs.
        val url = DealFragmentArgs.fromBundle(arguments ?: Bundle()).url

        fetchLists()

        // Returning true from onJsConfirm tells the WebView that the answer will come through
        // result. Each dialog button calls exactly one of confirm or cancel, and the dialog cannot
        // be dismissed, so the page script is never left without an answer.
        viewOfLayout.wv_deal.webChromeClient = object : WebChromeClient() {
            override fun onJsConfirm(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                val fm = childFragmentManager
                val ok = getString(R.string.ok)
                val cancel = getString(R.string.cancel)

                TwoButtonAlert.newInstance("", message, ok, {
                    result.confirm()
                }, cancel, {
                    result.cancel()
                }).apply {
                    isCancelable = false
                }.show(fm, FRAGMENT_DIALOG)

                return true
            }
        }

        val webSettings = viewOfLayout.wv_deal.settings
        webSettings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        viewOfLayout.wv_deal.webViewClient = WebViewClient()

        // Methods annotated with @JavascriptInterface become callable from the page, for example
        // as Android.nativePlace(id).
        viewOfLayout.wv_deal.addJavascriptInterface(javascriptInterface, "Android")
        viewOfLayout.wv_deal.loadUrl(url)
        return viewOfLayout
    }

    private fun fetchLists() {
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getMe(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null collections field becomes an empty list, and the result is also stored
                // through Auth.setLists.
                lists = it.collections ?: listOf()
                Auth.setLists(lists)
            }, {
                ExceptionUtil.handleError(it)
                println(it.message)
            }))
    }

    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    inner class JavaScriptInterface {
        /**
         * Bridge methods run on a WebView background thread, so the result is observed on the main
         * thread before any UI work.
         */
        @JavascriptInterface
        fun nativePlace(id: String) {
            val token = Auth.getToken(requireContext()) ?: return
            calls.add(ApiManager.getCardDetails(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onPlaceInteraction(it)
                }, {
                    println(it.message)
                    showErrorToast()
                }))
        }

        @JavascriptInterface
        fun nativeVoucherDelete(dealID: String) {
            val fm = childFragmentManager
            val question = getString(R.string.delete_voucher_confirmation)
            val yes = getString(R.string.delete)
            val cancel = getString(R.string.cancel)

            TwoButtonAlert.newInstance("", question, yes, {
                deleteDeal(dealID)
            }, cancel, {
                // User cancelled
            }).show(fm, FRAGMENT_DIALOG)
        }
    }

    private fun onPlaceInteraction(card: Card) {
        if (lists.isEmpty()) {
            return
        }

        // The lists are sorted ascending by updated and then reversed. For updated values 3, 9 and
        // 5 this gives 9, 5, 3, so the list with 9 is chosen. With equal values, the stable sort
        // followed by the reverse picks the later of the tied lists.
        val mostRecentlyUpdatedList = lists.sortedBy { it.updated }.reversed().first()

        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getCollectionMeta(token, mostRecentlyUpdatedList._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ meta ->
                val user = mostRecentlyUpdatedList.user
                val writeup = mostRecentlyUpdatedList.writeupFor(card._id)
                val genres = mostRecentlyUpdatedList.genresById
                // When the list has no entry for this card, the genre defaults to WISHLIST, the
                // date to "" and the photos to an empty list.
                val genre = genres?.get(card._id) ?: Genre.WISHLIST
                val date = meta?.dates_by_id?.get(card._id) ?: ""
                val photos = mostRecentlyUpdatedList.userPhotosById?.get(card._id) ?: emptyList()

                val post = Post(
                    _id = card._id,
                    user = user,
                    relatedCollection = mostRecentlyUpdatedList,
                    relatedCard = card,
                    writeup = writeup,
                    genre = genre,
                    date = date,
                    pictures = photos
                )

                // The Timer fires on its own thread after 200 ms, so navigation is posted back to
                // the UI thread. If the fragment is no longer attached, activity is null and
                // nothing happens.
                Timer("Delay", false).schedule(200) {
                    activity?.runOnUiThread {
                        navigateSafely(findNavController(), DealFragmentDirections.dealToPost(post, null, null, true))
                    }
                }
            }, {
                println(it.message)
                showErrorToast()
            }))
    }

    private fun showErrorToast(message: String? = null) {
        // This text is used when the caller passes no message.
        val textToShow = message ?: "There was a problem getting the place information"
        Toast.makeText(context, textToShow, Toast.LENGTH_LONG).show()
    }

    fun deleteDeal(dealID: String) {
        val token = Auth.getToken(requireContext()) ?: return
        calls.add(ApiManager.removeClaimForDeal(token, dealID = dealID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timer("Delay", false).schedule(200) {
                    activity?.runOnUiThread { findNavController().navigateUp() }
                }
            }, {
                // The error's own message takes priority over the localized fallback text.
                val message = it.message ?: getString(R.string.voucher_deletion_failed)
                showErrorToast(message)
            }))
    }

    companion object {
        const val FRAGMENT_DIALOG = "fragment_dialog"
    }
}
