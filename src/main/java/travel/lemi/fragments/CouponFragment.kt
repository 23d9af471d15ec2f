/*
 * Shows a coupon web page in a WebView and lets that page's JavaScript trigger native navigation
 * and API calls. onCreateView reads the coupon id and gem flag from the navigation arguments and
 * the signed-in user's id, then loadWebView builds the URL, installs a WebViewClient that switches
 * between the progress, content and no-connection views, and registers JavaScriptInterface under
 * the name "Android". Bridge callbacks reach the UI either through runOnUiThread or through RxJava
 * observeOn(mainThread). Every request subscription is collected in calls, which onDestroy clears.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.App
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.util.setMarketTab

class CouponFragment : Fragment() {

    private lateinit var viewOfLayout : View
    private lateinit var couponId : String
    /**
     * Stays null when no user is signed in, and Kotlin string templates then put the text "null"
     * into the user query parameter.
     */
    private var _id: String?=null
    private val calls = CompositeDisposable()
    private var gemtoggle = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_coupon, container, false)
        couponId = CouponFragmentArgs.fromBundle(arguments ?: Bundle()).id
        gemtoggle=CouponFragmentArgs.fromBundle(arguments ?: Bundle()).gemtoggle
        val user = Auth.user(context)
        _id = user?._id
        loadWebView()
        return viewOfLayout
    }

    private var isClick = true

    override fun onResume() {
        isClick=true
        super.onResume()
    }

    private fun loadWebView() {
        viewOfLayout.findViewById<ProgressBar>(R.id.couponProgressBar).visibility = View.VISIBLE
        viewOfLayout.findViewById<View>(R.id.no_internet).visibility = View.GONE
        viewOfLayout.findViewById<ProgressBar>(R.id.couponProgressBar).visibility = View.VISIBLE
        viewOfLayout.findViewById<WebView>(R.id.couponWebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView, url: String) {
                // Runs after each page finish, so the connectivity check decides whether the
                // content or the retry view is shown.
                if (context?.isConnected == false) showNoConnection()
                else {
                    viewOfLayout.findViewById<WebView>(R.id.couponWebView).visibility = View.VISIBLE
                    viewOfLayout.findViewById<View>(R.id.no_internet).visibility = View.GONE
                    viewOfLayout.findViewById<ProgressBar>(R.id.couponProgressBar).visibility =
                        View.GONE
                }
            }
        }
        // The gem flag only adds mode=gems; for example, couponId "abc" and _id "u1" give
        // .../coupon/abc?user=u1&mode=gems.
        if(!this.gemtoggle)
        viewOfLayout.findViewById<WebView>(R.id.couponWebView).loadUrl("https://app.example/coupon/$couponId?user=$_id")
        else
            viewOfLayout.findViewById<WebView>(R.id.couponWebView).loadUrl("https://app.example/coupon/$couponId?user=$_id&mode=gems")

        viewOfLayout.findViewById<WebView>(R.id.couponWebView).settings.javaScriptEnabled = true
        viewOfLayout.findViewById<WebView>(R.id.couponWebView).settings.textZoom = 100
        viewOfLayout.findViewById<WebView>(R.id.couponWebView).addJavascriptInterface(JavaScriptInterface(), "Android")
    }

    private fun showNoConnection() {
        viewOfLayout.findViewById<WebView>(R.id.couponWebView).visibility = View.GONE
        viewOfLayout.findViewById<ProgressBar>(R.id.couponProgressBar).visibility = View.GONE
        viewOfLayout.findViewById<View>(R.id.no_internet).visibility = View.VISIBLE
        // Retry reruns the whole of loadWebView, which shows the spinner again, reinstalls the
        // client and reloads the URL.
        viewOfLayout.findViewById<Button>(R.id.btn_retry).setOnClickListener {
            loadWebView()
        }
    }

    // Bridge exposed to the coupon page's JavaScript as "Android".
    inner class JavaScriptInterface {
        @JavascriptInterface
        fun nativeUser(id: String, username: String) {

            // WebView calls bridge methods off the main thread, so navigation is posted to the UI
            // thread; if the fragment has no activity, the call is dropped.
            activity?.runOnUiThread {
                // NOT_ME opens that user's page by username, while both IS_ME cases open the own
                // profile, with the flag true only for the personal identity.
                when (Auth.isMe(App.context, username)) {
                    Identity.NOT_ME -> findNavController().navigateSafely(CouponFragmentDirections.couponToUser(username))
                    Identity.IS_ME -> findNavController().navigateSafely(CouponFragmentDirections.couponToProfile(false))
                    Identity.IS_ME_PERSONAL -> findNavController().navigateSafely(CouponFragmentDirections.couponToProfile(true))
                }

            }

        }



        @JavascriptInterface
        fun nativeClaimEcomCoupon(id:String) {
            activity?.runOnUiThread {
                // Without a token the claim stops before the spinner is shown, so no request is
                // made.
                val token: String = Auth.getToken(context) ?: return@runOnUiThread
                viewOfLayout.findViewById<ProgressBar>(R.id.couponProgressBar).visibility = View.VISIBLE
                // The spinner stays up until either branch hides it; on success the returned URL
                // is opened in the web destination, and on failure the error goes to
                // ExceptionUtil.
                calls.add(ApiManager.getClaimEcomCoupon(token,"coupon", id).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ body ->

                       viewOfLayout.findViewById<ProgressBar>(R.id.couponProgressBar).visibility = View.GONE
                        findNavController().navigateSafely(CouponFragmentDirections.couponToWeb(body.url))

                    }, { e ->
                        viewOfLayout.findViewById<ProgressBar>(R.id.couponProgressBar).visibility = View.GONE
                        ExceptionUtil.handleError(e)

                    }))
            }
        }
        @JavascriptInterface
        fun nativePlace(cardId: String) {
            // When offline, the user gets a toast and no request is sent.
            if (!requireContext().isConnected) {
                Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
                return
            }

            // A missing token ends the call silently; on success the fetched card goes to
            // proceedWithJustCard, and on failure a generic toast is shown.
            val token: String = Auth.getToken(context) ?: return
            calls.add(
                ApiManager.getCardDetails(token, cardId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ body ->
                        proceedWithJustCard(body)
                    }, { e ->
                        println(e.message)
                        showGenericError()
                    })
            )
        }
        @JavascriptInterface
        fun nativeClaimFreeCoupon(desc:String,id: String) {
            val token: String = Auth.getToken(context) ?: return
            // The request body carries only the coupon id, under the key "id".
            var props =HashMap<String,Any>()
            props.put("id",id)

            calls.add(ApiManager.claimfreecoupon(token,props).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                                // On success a toast confirms the claim and the wallet screen
                                // opens; on failure the server's localized message is shown in an
                                // alert.
                                Toast.makeText(context, getString(R.string.added_this_promo_to_your_wallet), Toast.LENGTH_LONG).show()
                                findNavController().navigateSafely(CouponFragmentDirections.couponToWallet())        },
                    {
                        println(it.message)
                        showError(it.localizedMessage)
                    }))
        }
    }
    private fun showError(message: String?) {
        // A null message becomes empty alert text, and the empty callback means pressing OK
        // triggers nothing further here.
        val alert = OneButtonAlert.newInstance(message ?: "", "OK") {

        }
        alert.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    private fun showGenericError() {
        Toast.makeText(context, "There was a problem getting the place information", Toast.LENGTH_LONG).show()
    }
    companion object {
        /**
         * Tag under which the alert dialog is added to the child fragment manager.
         */
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
    private fun proceedWithJustCard(card: Card) {
        // Opens the post destination with only the card filled in and the other arguments null or
        // false.
        findNavController().navigateSafely(CouponFragmentDirections.couponToPost( null, card, null,false))

    }
    private fun showErrorToast(message: String? = null) {
        val ctx = context
        // Falls back to the generic something_wrong string when no message is given.
        Toast.makeText(ctx, message ?: getString(R.string.something_wrong), Toast.LENGTH_LONG).show()
    }
    override fun onDestroy() {
        super.onDestroy()
        // clear disposes all pending requests, so their callbacks no longer touch the fragment's
        // views or navigation after destruction.
        calls.clear()
        setMarketTab(false)
    }




}
