/*
 * Shows the privacy page in the WebView of the shared web layout.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import travel.lemi.R

class PrivacyFragment : Fragment() {
    private lateinit var viewOfLayout: View
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        viewOfLayout = inflater.inflate(R.layout.fragment_web, container, false)
        // With a WebViewClient set, pages and links load inside this WebView instead of being
        // handed to an external browser.
        viewOfLayout.findViewById<WebView>(R.id.web).webViewClient = WebViewClient()
        viewOfLayout.findViewById<WebView>(R.id.web).loadUrl("https://app.example/privacy")
        return viewOfLayout
    }
}
