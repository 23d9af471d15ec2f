/*
 * Shows the FAQ page in a WebView, with a progress bar that stays visible until a page finishes
 * loading.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_faq.view.*
import travel.lemi.R

class FaqFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Made visible before loading starts. The client below hides it in onPageFinished, and
        // nothing shows it again afterwards.
        view.faqProgressBar.visibility = View.VISIBLE
        view.faqWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished (webView: WebView, url: String) {
                view.faqProgressBar.visibility = View.GONE
            }
        }
        view.faqWebView.loadUrl("https://blog.guide-app.example/faqs/?app=1")
        // These settings are applied after loadUrl is called. A textZoom of 100 fixes page text at
        // 100 percent of its normal size.
        view.faqWebView.settings.javaScriptEnabled = true
        view.faqWebView.settings.textZoom = 100
    }
}
