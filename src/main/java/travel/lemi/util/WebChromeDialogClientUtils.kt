package travel.lemi.util

import android.webkit.WebChromeClient
import android.webkit.WebView
import travel.lemi.activities.MainActivity

/**
 * Chrome client of the in-app web screens: hands the page's load progress to the listener.
 */
class WebChromeDialogClientUtils(
    private val activity: MainActivity,
    private val listener: ProgressUpdateListener
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        listener.onUpdateProgress(newProgress)
    }
}
