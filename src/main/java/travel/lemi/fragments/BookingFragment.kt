/*
 * Opens a booking URL in a full-screen WebView that has a close menu item. onCreateView reads the
 * url from BookingFragmentArgs and logs a navigate_book_url analytics event with it. It then
 * enables JavaScript, fixes the text zoom and loads the page. Choosing the close item navigates up
 * out of this screen.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_plain_web_view.view.*
import travel.lemi.R
import travel.lemi.util.FindsAnalytics

class BookingFragment : Fragment() {

  private lateinit var viewOfLayout: View

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    setHasOptionsMenu(true)
    viewOfLayout = inflater.inflate(
        R.layout.fragment_plain_web_view, container, false)
    // Using an empty Bundle when there are no arguments hands the check for a missing url to
    // fromBundle instead of failing on null here.
    val data = this.arguments ?: Bundle()
    val args = BookingFragmentArgs.fromBundle(data)
    val url = args.url
    FindsAnalytics.logEvent("navigate_book_url", mapOf(
        "url" to url
    ))
    viewOfLayout.wv.settings.javaScriptEnabled = true
    viewOfLayout.wv.settings.textZoom = 100
    // A plain WebViewClient keeps followed links loading inside this WebView instead of passing
    // them to another app.
    viewOfLayout.wv.webViewClient = WebViewClient()
    viewOfLayout.wv.loadUrl(url)
    return viewOfLayout
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.close, menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Only the close item navigates up; every item, close included, is still passed to super.
    if (item.itemId == R.id.action_close) {
      findNavController().navigateUp()
    }
    return super.onOptionsItemSelected(item)
  }

  companion object {
    const val FRAGMENT_DIALOG = "fragment_dialog"
  }
}
