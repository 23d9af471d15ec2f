/*
 * Shows the web page named by the navigation argument "url" in a WebView, and wires the page to
 * the app. A spinner appears while pages load, email links open a chooser, and the back key is
 * routed to the page's script first. While the view exists, the window's soft input mode is
 * switched to adjust-resize; it is saved first and restored in onDestroyView. The page can close
 * the screen through the "Android" bridge, and load progress reaches the spinner through
 * onUpdateProgress.
 */
package travel.lemi.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.util.ProgressUpdateListener
import travel.lemi.util.isEmailURL
import travel.lemi.util.openEmailChooser
import travel.lemi.util.WebChromeDialogClientUtils

class WebNativeFragment : Fragment(), ProgressUpdateListener {

    private lateinit var viewOfLayout: View
    /**
     * Window soft input mode from before this screen changed it; it stays null when there is no
     * activity, and then nothing is restored.
     */
    private var previousSoftInputMode: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_web_native, container, false)
        // Must be read before the next line overwrites it.
        previousSoftInputMode = activity?.window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = WebFragmentArgs.fromBundle(arguments ?: Bundle()).url

        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE

        // The cast requires the host activity to be MainActivity; this fragment is passed as the
        // ProgressUpdateListener, which is how onUpdateProgress gets values.
        viewOfLayout.findViewById<WebView>(R.id.webNative).webChromeClient =
            WebChromeDialogClientUtils(activity as MainActivity, this)


        viewOfLayout.findViewById<WebView>(R.id.webNative).webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading an email URL itself; if anything
            // throws, the trace is printed and false lets the WebView load the URL.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    if (url.isEmailURL()) {
                        (context as Activity).openEmailChooser(url)
                        return true
                    }

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                    View.GONE
            }

            // Runs for every navigation inside the page, so the spinner reappears after
            // onPageFinished hid it.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                    View.VISIBLE

            }

        }



        // JavaScript must be on for both the bridge and the back-key check; textZoom 100 keeps
        // page text at its own size whatever the system font scale.
        viewOfLayout.findViewById<WebView>(R.id.webNative).settings.javaScriptEnabled = true
        viewOfLayout.findViewById<WebView>(R.id.webNative).settings.textZoom = 100
        viewOfLayout.findViewById<WebView>(R.id.webNative).settings.domStorageEnabled = true
        // The bridge is visible to the page as window.Android, so the page closes the screen with
        // Android.nativeClose().
        viewOfLayout.findViewById<WebView>(R.id.webNative)
            .addJavascriptInterface(JavaScriptInterface(), "Android")
        viewOfLayout.findViewById<WebView>(R.id.webNative).loadUrl(url)


        // The back key is handed to the page instead of leaving the screen
        viewOfLayout.findViewById<WebView>(R.id.webNative).setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Returning true consumes the press; a page with onNativeBack handles it and
                    // closes the screen through nativeClose(), while a page without
                    // onNativeBack leaves the screen.
                    KeyEvent.KEYCODE_BACK -> {
                        // The callback gets the script result as a JSON string, "true" or "false";
                        // isAdded stops navigation after the fragment has left.
                        viewOfLayout.findViewById<WebView>(R.id.webNative)
                            .evaluateJavascript("(function(){ if (typeof onNativeBack === 'function') { onNativeBack(); return true; } return false; })()") { handled ->
                                if (handled == "false" && isAdded) findNavController().navigateUp()
                            }
                        // Returned at once, before the script result arrives, so every back press
                        // is consumed here.
                        true
                    }
                    else -> false
                }
            } else false
        }

    }

    override fun onDestroyView() {
        // Restores the mode saved in onCreateView before the view is torn down.
        previousSoftInputMode?.let { activity?.window?.setSoftInputMode(it) }
        super.onDestroyView()
    }

    override fun onUpdateProgress(progress: Int) {
        // Sets the bar's progress while the chrome client reports loading.
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).progress = progress
    }

    inner class JavaScriptInterface {
        @JavascriptInterface
        fun nativeClose() {
            // Bridge methods are called on a WebView background thread, so navigation is posted to
            // the UI thread; nothing happens when no activity is attached.
            activity?.runOnUiThread {
                findNavController().navigateUp()
            }
        }
    }
}
