/*
 * Shows the terms page in a WebView from the fragment_web layout, loading a fixed address each
 * time the view is created.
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

class TermsFragment : Fragment() {

    private lateinit var viewOfLayout: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_web, container, false)
        // With a WebViewClient set, links tapped on the page load inside this WebView instead of
        // being handed to another app.
        viewOfLayout.findViewById<WebView>(R.id.web).webViewClient = WebViewClient()
        viewOfLayout.findViewById<WebView>(R.id.web)
            .loadUrl("https://travelapp.example/terms")

        return viewOfLayout
    }
}
