/*
 * Shows a web page inside a WebView, loading the url argument read through WebFragmentArgs. An
 * options-menu item opens the same url in another app. onCreateView saves the activity window's
 * soft input mode and switches it to resize mode, so the keyboard shrinks the page instead of
 * covering it; onDestroy puts the saved mode back. The page gets JavaScript, DOM storage and media
 * playback without a user gesture.
 */
package travel.lemi.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.fragment_web.view.*

import travel.lemi.R

class WebFragment : Fragment() {
    /**
     * Null if no activity was attached when the view was created; in that case onDestroy restores
     * nothing.
     */
    private var originalMode: Int? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true)
        originalMode = activity?.window?.softInputMode
        activity?.window?.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = WebFragmentArgs.fromBundle(arguments ?: Bundle()).url
        // A plain WebViewClient keeps link clicks inside this WebView instead of passing them to
        // another app.
        view.web.webViewClient = WebViewClient()
        view.web.settings.apply {
            this.javaScriptEnabled = true
            // A value of 100 keeps page text at its own size whatever the system font scale is.
            this.textZoom = 100
            this.domStorageEnabled = true
            this.mediaPlaybackRequiresUserGesture = false
            view.web.isVerticalScrollBarEnabled = true
            view.web.isHorizontalScrollBarEnabled = true
        }
        view.web.loadUrl(url)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.external_browser, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        super.onDestroy()
        originalMode?.let { activity?.window?.setSoftInputMode(it) }
    }

    /**
     * Reads the window's current soft input mode from its layout attributes so it can be saved
     * before being overridden.
     */
    val Window.softInputMode: Int
        get() = this.attributes.softInputMode

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.external_browser) {
            val url = WebFragmentArgs.fromBundle(arguments ?: Bundle()).url
            // ACTION_VIEW with the parsed url lets the system pick an app to open it; returning
            // true marks the menu item as handled.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
