/*
 * Lets the user type a website address, checks and normalizes it, previews it in a WebView, then
 * posts it to the API as a custom place and may navigate on with the returned Card. Navigation
 * arguments read in onCreate supply the title, which is also tried as the first address, and the
 * flags that pick the destination after a successful add. The url field is set only after an
 * address validates, and the add button acts only when both title and url are non-null. Pending
 * API calls live in a CompositeDisposable that is cleared in onDestroyView.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.navigation.fragment.findNavController
import androidx.fragment.app.Fragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.util.hideKeyboard
import travel.lemi.util.navigateSafely
import travel.lemi.util.showKeyboard

class AddOnlinePlaceFragment : Fragment() {
    var postGenre : String? = null
    private var title : String? = null
    private var fromSearch = false
    var isSelectPlace = true
    private var url : String? = null
    private lateinit var viewOfLayout: View

    private val calls: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null arguments bundle is replaced by an empty one before each parse.
        title = AddOnlinePlaceFragmentArgs.fromBundle(arguments ?: Bundle()).title
        fromSearch = AddOnlinePlaceFragmentArgs.fromBundle(arguments ?: Bundle()).fromSearch
        isSelectPlace = AddOnlinePlaceFragmentArgs.fromBundle(arguments ?: Bundle()).isSelectPlace
        postGenre = AddOnlinePlaceFragmentArgs.fromBundle(arguments ?: Bundle()).postGenre

        title?.let {
            (activity as MainActivity).updateTitle(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_add_online_place, container, false)
        showKeyboard(viewOfLayout)
        setHasOptionsMenu(true)

        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title argument doubles as a candidate address: if it validates, the preview opens at
        // once; otherwise a toast asks for a valid website.
        title?.let { url ->
            validateURL(url)?.let {
                this.url = it
                showWebview(true)
                loadUrl(it)
            } ?: run {
                Toast.makeText(context, getString(R.string.valid_website), Toast.LENGTH_SHORT).show()
            }
        }

        // Only the IME search action triggers validation; returning false lets the editor still
        // apply its default handling of that action.
        viewOfLayout.findViewById<EditText>(R.id.search).setOnEditorActionListener { v, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                hideKeyboard(viewOfLayout)
                validateURL(v.text.toString().trim())?.let {
                    this.url = it
                    showWebview(true)
                    loadUrl(it)
                } ?: run {
                    Toast.makeText(context, getString(R.string.valid_website), Toast.LENGTH_SHORT).show()
                }
            }
            false
        }

        // The place is saved under the title argument rather than the typed text, and nothing
        // happens until some address has validated.
        viewOfLayout.findViewById<Button>(R.id.addthisPlace).setOnClickListener {
            title?.let { title ->
                url?.let { url ->
                    addCustomPlace(title, url)
                }
            }
        }

        viewOfLayout.findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            showWebview(false)
        }
    }

    private fun validateURL(str:String): String? {
        var temp = str
        if(!temp.startsWith("http://") && !temp.startsWith("https://")){
            temp = "https://$temp"
        }
        val urlPattern = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$")
        val matcher = urlPattern.matcher(temp)
        return if(matcher.find()){
            temp
        } else {
            null
        }
    }

    private fun loadUrl(url: String) {
        viewOfLayout.findViewById<TextView>(R.id.searchText).text = url
        // The plain client set here is replaced, after loading starts, by the error-handling
        // client below; JavaScript is enabled and text zoom is fixed at 100 percent.
        viewOfLayout.findViewById<WebView>(R.id.web).webViewClient = WebViewClient()
        viewOfLayout.findViewById<WebView>(R.id.web).settings.javaScriptEnabled = true
        viewOfLayout.findViewById<WebView>(R.id.web).settings.textZoom = 100
        viewOfLayout.findViewById<WebView>(R.id.web).loadUrl(url)
        viewOfLayout.findViewById<WebView>(R.id.web).webViewClient = object : WebViewClient(){
            // On a load error the preview closes, returning to the input field, and a toast
            // reports the invalid address.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                showWebview(false)
                Toast.makeText(context, getString(R.string.not_a_valid_url), Toast.LENGTH_SHORT).show()
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
    }

    /**
     * Switches between preview mode (web card, edit row and add button shown, search field hidden)
     * and input mode; leaving the preview loads about:blank to stop the page and reopens the
     * keyboard.
     */
    private fun showWebview(isShow: Boolean) {
        viewOfLayout.findViewById<CardView>(R.id.layout_web).visibility = if(isShow) View.VISIBLE else View.GONE
        viewOfLayout.findViewById<LinearLayout>(R.id.llEdit).visibility = if(isShow) View.VISIBLE else View.GONE
        viewOfLayout.findViewById<Button>(R.id.addthisPlace).visibility = if(isShow) View.VISIBLE else View.GONE
        viewOfLayout.findViewById<EditText>(R.id.search).visibility = if(isShow) View.GONE else View.VISIBLE
        if(!isShow){
            viewOfLayout.findViewById<WebView>(R.id.web).loadUrl("about:blank")
            showKeyboard(viewOfLayout)
        }
    }

    private fun addCustomPlace(name: String, website: String) {
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        // No request is made when Auth.getToken returns null.
        Auth.getToken(context)?.let { token ->
            calls.add(ApiManager.addCustomPlace(token, name, website)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ card: Card ->
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        // isSelectPlace is checked first, so it wins when both flags are true;
                        // with neither true the spinner hides and the fragment stays where it is.
                        when {
                            isSelectPlace -> {
                                findNavController().navigateSafely(AddOnlinePlaceFragmentDirections.addOnlinePlaceToCreatePostDetailsFragment(postGenre = postGenre, card = card))
                            }
                            fromSearch -> {
                                findNavController().navigateSafely(AddOnlinePlaceFragmentDirections.addOnlinePlaceToPost(null, card, null, true, false))
                            }
                        }
                    }, {
                        // On failure the error message is shown and the spinner hidden so the user
                        // can try again.
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    })
            )
        }
    }

    override fun onDestroyView() {
        // clear() disposes pending requests so no callback touches viewOfLayout after the view is
        // gone, yet leaves the container usable if the view is created again.
        calls.clear()
        super.onDestroyView()
    }
}
