/*
 * Hosts the home tab as a web page inside a scrolling WebView and lets that page open native
 * screens through a JavaScript bridge. onCreateView either builds a new view through setUpHome,
 * asking for location first when no city is chosen, or returns the view it already built.
 * loadWebView builds the page address from the user id, UTC offset, chosen city and location held
 * in the activity-scoped HomeCityViewModel. The inner JavaScriptInterface receives calls from the
 * page; most hop onto the UI thread to navigate, and some first fetch list data through
 * ApiManager, with subscriptions held in one CompositeDisposable that onDestroy clears. Results go
 * back to the page through refreshSaveIcons, which runs a script in the WebView, triggered
 * directly or through the shared onListAdd LiveData.
 */
package travel.lemi.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ObservableWebView
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Locale

import org.json.JSONObject

import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.activities.SplashActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Post
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.Shareable
import travel.lemi.util.ADDCITY
import travel.lemi.util.COMMENTS_TAB
import travel.lemi.util.selectTab
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.util.utcOffsetInMinutes
import travel.lemi.viewmodels.HomeCityViewModel

/**
 * Implements the scroll callbacks so gestures on the web view can hide or show the toolbar; see
 * onUpOrCancelMotionEvent.
 */
class HomeFragment : Fragment(), ObservableScrollViewCallbacks {
    companion object {
        /**
         * Shared across instances: any code can post a card id here, and the observer in
         * onCreateView passes non-empty ids to refreshSaveIcons. LiveData hands its current value
         * to each new observer, so onDestroy resets it to "" and a later view does not refresh an
         * old id.
         */
        var onListAdd = MutableLiveData("")
        private const val PERMISSION_REQUEST_CODE = 69
        const val TAG = "HomeFragment"
    }

    /**
     * Becomes true only when the page finishes loading while the device is online. It is cleared
     * before navigating to location settings or city search, so onCreateView rebuilds the page
     * when the user comes back with a city selected.
     */
    private var loadPage = false

    /**
     * Filled by the two separate requests in nativePost; nativePostReady waits until both are set,
     * and nativePost clears them before each new pair of requests.
     */
    private var pendingList: LemiList? = null
    private var pendingMeta: ListMeta? = null

    /**
     * Set by nativeGoMapWithFilters. When location is unavailable or permission is denied, this
     * decides whether the map still opens at the fixed fallback coordinates.
     */
    var tappedMap = false;
    private lateinit var viewOfLayout: View
    private val calls = CompositeDisposable()

    /**
     * Guards nativeSave against repeated taps. It is cleared when a save starts and set again on
     * every outcome: no token, card not found, request error, or after the sheet is shown.
     */
    private var saveButtonEnabled: Boolean = true

    /**
     * Scoped to the activity, not this fragment, so a city or location selected on another screen
     * of the same activity is visible here and survives this view being rebuilt.
     */
    private val modelHome: HomeCityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeCityViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Logged each time the view is requested, including when the cached view is reused.
        FindsAnalytics.logEvent("view_home_tab")
        activity?.let {
            (it as MainActivity).lists = Auth.lists
        }
        // Tied to the view lifecycle, so the observer goes away with this view. It is
        // registered each time the view is requested, whether rebuilt or reused.
        onListAdd.observe(viewLifecycleOwner, Observer {
            val cardId = it.toString()
            if (cardId.isNotEmpty()) {
                refreshSaveIcons(it)
            }
        })
        // && binds tighter than ||, so this reads as selectTab, or no view built yet, or (page not
        // loaded and a city is selected). For example, after nativeChangeCity clears loadPage and
        // the user picks a city, the last part is true and the page is rebuilt with the new city.
        if (selectTab == true || !::viewOfLayout.isInitialized || !loadPage && modelHome.selected.value != null) {
            // The shared flag is consumed here so the next request reuses the view unless
            // something sets it again.
            selectTab = false
            activity?.let {
                (it as MainActivity).fusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(it)
            }
            // Location is only needed when no city is chosen. If coarse location is not granted,
            // the answer arrives later in onRequestPermissionsResult; otherwise the last known
            // location is read at once.
            if (modelHome.selected.value == null) {
                if (ActivityCompat.checkSelfPermission(
                        requireContext(),
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Permission is not granted
                    requestPermissions(
                        arrayOf(
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        ), PERMISSION_REQUEST_CODE
                    )
                } else {
                    enableMyLocation()
                }
            }
            // setUpHome inflates a fresh layout and replaces viewOfLayout, so earlier click
            // listeners and web view state are discarded.
            return setUpHome(inflater, container)
        }
        // Reused view: the spinner is shown for 2000 ms and then hidden, without reloading the
        // page. Both this branch and the fall-through return the same cached view.
        if (loadPage) {
            viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility = View.VISIBLE
            Handler().postDelayed(
                {
                    viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility = View.GONE
                }, 2000
            )
            return viewOfLayout
        }
        return viewOfLayout
    }

    /**
     * Clearing the disposables drops pending API callbacks so none of them touches this fragment
     * after it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        calls.clear()
        onListAdd.value = ""
    }

    /**
     * Reads the last known location and handles three cases. If a location is found, it is stored
     * on the activity, passed to the ViewModel and logged. If none is found but the activity
     * already holds one, that one is logged. If neither exists and the map was tapped, a toast is
     * shown and the map opens at the fixed coordinates with zoom "12". Otherwise nothing happens.
     * Callers check permission before calling, or call only after a grant.
     */
    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {
        activity?.let { currentActivity ->
            (currentActivity as MainActivity).fusedLocationClient?.lastLocation?.addOnSuccessListener { location ->
                Log.e("location--", "${location?.latitude}")

                if (location != null) {
                    (currentActivity as MainActivity).mLocation = location
                    (currentActivity as MainActivity).mLocation?.let { modelHome.selectLocation(it) }
                    FindsAnalytics.findNearestCityThenLogEvent(
                        "session_location",
                        mapOf(
                            "latitude" to location.latitude.toString(),
                            "longitude" to location.longitude.toString()
                        )
                    )
                } else if ((currentActivity as MainActivity).mLocation != null) {
                    FindsAnalytics.findNearestCityThenLogEvent(
                        "session_location",
                        mapOf(
                            "latitude" to (currentActivity as MainActivity).mLocation!!.latitude.toString(),
                            "longitude" to (currentActivity as MainActivity).mLocation!!.longitude.toString()
                        )
                    )

                } else if (tappedMap) {
                    Toast.makeText(
                        context,
                        getString(R.string.cannot_get_current_location),
                        Toast.LENGTH_LONG
                    ).show()
                    // Fixed fallback position used for the map whenever no device location can be
                    // used.
                    val latLng = LatLng(22.3964, 114.1095)
                    findNavController().navigateSafely(
                        HomeFragmentDirections.homeToMap(
                            latLng,
                            "12"
                        )
                    )
                }
            }

        }
    }

    /**
     * Handles only this fragment's request code; results for any other code are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {

                // Any single grant counts as allowed. For example, coarse granted and fine denied
                // gives [GRANTED, DENIED], which breaks out with allowed = true, and the coarse
                // location is then enough for enableMyLocation.
                if (grantResults.isNotEmpty()) {
                    var allowed = false
                    for (result in grantResults) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            allowed = true
                            break
                        }
                    }
                    if (allowed) {
                        FindsAnalytics.logEvent("location_permission_yes")

                        enableMyLocation()
                    } else {
                        FindsAnalytics.logEvent("location_permission_no")
                        if (tappedMap) {
                            val latLng = LatLng(22.3964, 114.1095)
                            findNavController().navigateSafely(
                                HomeFragmentDirections.homeToMap(
                                    latLng,
                                    "12"
                                )
                            )
                        }
                    }
                } else {
                    // An empty result array, which Android returns when the request is
                    // interrupted, is treated the same as a denial.
                    FindsAnalytics.logEvent("location_permission_no")
                    if (tappedMap) {
                        val latLng = LatLng(22.3964, 114.1095)
                        findNavController().navigateSafely(
                            HomeFragmentDirections.homeToMap(
                                latLng,
                                "12"
                            )
                        )
                    }
                }
                return
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun setUpHome(inflater: LayoutInflater, container: ViewGroup?): View {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        viewOfLayout = inflater.inflate(R.layout.fragment_home, container, false)
        setHasOptionsMenu(false);
        // Connectivity is checked once before loading; onPageFinished checks again and switches to
        // the offline layout if the connection was lost meanwhile.
        if (isConnected(requireContext())) {
            loadWebView()
        } else {
            showNoConnection()
        }
        // The profile image forwards to the activity, which must implement MainActivityListener;
        // the !! means a host without it fails here.
        viewOfLayout.findViewById<ImageView>(R.id.ImgProfileEmpty)
            .setOnClickListener {
                (activity as MainActivityListener?)!!.profileButtonTapped()
            }
        viewOfLayout.findViewById<ImageButton>(R.id.wallet).setOnClickListener {
            findNavController().navigateSafely(
                HomeFragmentDirections.homeToWallet()
            )
        }
        viewOfLayout.findViewById<ImageButton>(R.id.qr_scan).setOnClickListener {
            findNavController().navigateSafely(HomeFragmentDirections.homeToQrCode())
        }
        return viewOfLayout
    }

    /**
     * Hides both the spinner and the web view. Retry does not reload the page: it restarts
     * SplashActivity and finishes the current activity, so the app goes through its start-up
     * again.
     */
    private fun showNoConnection() {
        viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility = View.GONE
        viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home).visibility = View.GONE
        viewOfLayout.findViewById<View>(R.id.layout_no_internet).visibility = View.VISIBLE
        viewOfLayout.findViewById<Button>(R.id.btn_retry).setOnClickListener {
            activity?.let {
                startActivity(
                    Intent(
                        it,
                        SplashActivity::class.java
                    )
                )
                it.finish()
            }
        }
    }


    /**
     * The reverse of showNoConnection, called from onPageFinished when the page finished loading
     * while online.
     */
    private fun showWebView() {
        viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility = View.GONE
        viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home).visibility = View.VISIBLE
        viewOfLayout.findViewById<View>(R.id.layout_no_internet).visibility = View.GONE
    }


    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun loadWebView() {
        // Settings, scroll callbacks and the bridge are attached before loadUrl, so the page's
        // scripts can reach window.Android as soon as they run. A text zoom of 100 keeps the
        // system font scale from resizing the page.
        viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility = View.VISIBLE
        viewOfLayout.findViewById<View>(R.id.layout_no_internet).visibility = View.GONE
        val user = Auth.user(context)
        val myWebSettings = viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home).settings
        myWebSettings.javaScriptEnabled = true
        myWebSettings.setTextZoom(100)
        viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home).setScrollViewCallbacks(this)
        // This plain client is replaced further down by one that overrides onPageFinished; only
        // the replacement affects the spinner and loadPage.
        viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home).webViewClient = WebViewClient()
        viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home).webChromeClient =
            WebChromeClient()
        viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home)
            .addJavascriptInterface(JavaScriptInterface(), "Android")
        // Copies any location the activity already holds into the ViewModel so it is added to the
        // URL below.
        activity?.let {
            (it as MainActivity).mLocation?.let { location ->
                modelHome.selectLocation(
                    location
                )
            }
        }
        // Each optional part ends with "&". For example, city id "c1" and location 1.5, 2.5 add
        // "city=c1&lat=1.5&lng=2.5&" after the offset; with neither selected, the URL ends at
        // "offset=…&".
        var home_url = "https://app.example/${user?._id}/.home?use_new_home=1&v=10&offset=${utcOffsetInMinutes}&"
        modelHome.selected.value?.let {
            home_url += "city=${it.id}&"
        }
        modelHome.location.value?.let {
            home_url += "lat=${it.latitude}&lng=${it.longitude}&"
        }
        viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home).loadUrl(home_url)

        // A user without a home city is sent to location settings. loadPage is cleared so the page
        // is rebuilt on return, and the URL above still loads in the background.
        if (user?.home_city == null) {
            loadPage = false
            findNavController().navigateSafely(
                HomeFragmentDirections.homeToLocationSettings()
            )
        }
        viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home).setWebViewClient(object :
            WebViewClient() {
            // loadPage becomes true only here. If the context is gone or the connection dropped,
            // the offline layout is shown and loadPage keeps its old value.
            override fun onPageFinished(view: WebView, url: String) {
                if (context != null && isConnected(context!!)) {
                    showWebView()
                    loadPage = true
                }else{
                    showNoConnection()
                }
            }
        })
    }

    /**
     * Asks the activity to refresh its lists each time the tab resumes. The shared ADDCITY flag,
     * set by other code, forces a page reload; it is cleared only once the reload starts, so while
     * offline it stays set and the reload is tried on the next resume.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).list()
        if (ADDCITY){
            if (isConnected(requireContext())) {
                loadWebView()
                ADDCITY = false
            } else {
                showNoConnection()
            }
        }
    }

    // Opens the post once both the list and its metadata have arrived
    private fun nativePostReady(postId: String) {
        // Whichever response arrives first stops here. For example, if the list arrives first,
        // meta is still null and the method returns; when the meta arrives, both are set and the
        // post opens.
        val list = pendingList ?: return
        val meta = pendingMeta ?: return

        // If the card is not in the list, nothing is shown and no error appears.
        val c = list.cards?.firstOrNull { it._id == postId }

        if (c != null) {

            val card = c
            // Entries missing from the meta maps default to 0 for counts and false for flags, so a
            // card without likes or comments still opens.
            val num_pins_by_card = meta.num_likes_by_card_id[postId] ?: 0
            val isPinned = meta.card_likes?.contains(postId) ?: false
            val num_remarks_by_card_id = meta.num_remarks_by_card_id?.get(postId) ?: 0
            val my_remarked_by_id = meta.my_remarked_by_id?.get(postId) ?: false
            val saves_by_card_id = meta.saves_by_card_id[postId] ?: 0
            val user = list.user
            val writeup = list.writeupFor(card._id)
            // A card with no genre entry opens as WISHLIST, and one without user photos gets an
            // empty list.
            val genre = list.genresById?.get(card._id) ?: Genre.WISHLIST
            val photos = list.userPhotosById?.get(card._id) ?: emptyList()
            val post = Post(
                card._id,
                user,
                list,
                card,
                writeup,
                genre = genre,
                pictures = photos,
                num_likes = num_pins_by_card,
                num_remarks = num_remarks_by_card_id,
                commented = my_remarked_by_id,
                liked = isPinned,
                num_saves = saves_by_card_id
            )
            // Resets the shared COMMENTS_TAB flag before opening the post.
            COMMENTS_TAB = false
            findNavController().navigateSafely(
                HomeFragmentDirections.homeToPost(
                    post,
                    null,
                    post.relatedCollection,
                    false
                )
            )
        }
    }

    /**
     * Stores the list half and tries to finish; see nativePostReady.
     */
    private fun nativePostListReady(list: LemiList, cardId: String) {
        this.pendingList = list
        nativePostReady(cardId)
    }

    /**
     * Stores the meta half and tries to finish; see nativePostReady.
     */
    private fun nativePostMetaReady(meta: ListMeta, cardId: String) {
        this.pendingMeta = meta
        nativePostReady(cardId)
    }

    @SuppressLint("JavascriptInterface")
    private fun showSaveActionSheetForCard(collection: LemiList,
                                           card: Card,
                                           autoClick: Boolean,) {
        val user = collection.user
        val share = Shareable.post(collection, user, card, false)

        val success = { collection: LemiList ->
            Toast.makeText(
                context,
                getString(R.string.saved_in, collection.title),
                Toast.LENGTH_LONG
            ).show()
        }

        // Removing the card from a list only refreshes the page's save icon for this card.
        val navToAllLists: () -> Unit = {
            refreshSaveIcons(card._id)
        }

        val navToCreateList: () -> Unit = {
            findNavController().navigateSafely(
                HomeFragmentDirections.homeToListSettings(
                    ListSettingsMode.CREATE_AND_ADD_CARD,
                    cardID = card._id
                )
            )
        }

        val createSuccess = { collection: LemiList ->
            Toast.makeText(
                context,
                getString(R.string.saved_in, collection.title),
                Toast.LENGTH_LONG
            ).show()
            refreshSaveIcons(card._id)
        }

        val sheet = AddOverlayFragment.newInstance(
            lemiList = collection,
            card = card,
            mode = 2,
            autoTap = autoClick,
            onTapList = success,
            onDeletePost = navToAllLists,
            onTapAdd = navToCreateList,
            onAddToListSuccess = createSuccess,
            sourceLink = share
        )
        sheet.show(requireActivity().supportFragmentManager, sheet.tag)
        // Re-enabled as soon as the sheet is shown, not when it closes, so a later save tap can
        // open another sheet.
        saveButtonEnabled = true
    }

    /**
     * JSONObject.quote turns the card id into a quoted, escaped JavaScript string, so an id like
     * ab"c becomes refreshSaveIcons("ab\"c") and cannot break the script. No callback is passed,
     * so the script's result is ignored.
     */
    private fun refreshSaveIcons(newRowIndex: String) {
        val program = "refreshSaveIcons(${JSONObject.quote(newRowIndex)})"

        viewOfLayout.findViewById<ObservableWebView>(R.id.wv_home)
            .evaluateJavascript(program, null)
    }

    /**
     * Fetches the whole list on the io scheduler, finds the card on the main thread and opens the
     * save sheet. Every path that does not reach the sheet sets saveButtonEnabled back to true so
     * the next tap works.
     */
    fun getList(listID: String, cardID: String) {
        // Without a token there is no request; the save gate is released and the tap is ignored.
        val token = Auth.getToken(context) ?: run {
            saveButtonEnabled = true
            return
        }
        calls.add(
            ApiManager.getCollection(token, listID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ collection ->
                    val card = collection.cards?.firstOrNull { it._id == cardID }
                    if (card == null) {
                        saveButtonEnabled = true
                        showError("Unable to find card for list")
                        return@subscribe
                    }
                    showSaveActionSheetForCard(
                        collection = collection,
                        card = card,
                        autoClick = false,
                    )
                }, {
                    saveButtonEnabled = true
                    showError(it.message ?: "Unable to fetch list data")
                }),
        )
    }

    /**
     * Short toast used for all fetch and lookup failures in this fragment.
     */
    private fun showError(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * An inner class so its methods can reach the fragment's state. It is registered under the
     * name "Android". WebView calls these methods on its own background thread, which is why most
     * of them use runOnUiThread; the activity?. check means a call is dropped when the fragment is
     * detached.
     */
    inner class JavaScriptInterface {
        @JavascriptInterface
        fun nativeFollow(userId: String, status: Boolean, username: String) {
            // status = true -> follow
            if (!isConnected(requireContext())) {
                Toast.makeText(
                    context,
                    this@HomeFragment.resources.getString(R.string.error_no_internet),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            val token = Auth.getToken(context) ?: return
            FindsAnalytics.logEvent(if (status) "follow_person" else "unfollow_person")
            calls.add(
                ApiManager.followUserByUsername(token, username, if (status) 1 else 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, {
                        ExceptionUtil.handleError(it)
                    }),
            )
        }

        @JavascriptInterface
        fun nativeUser(id: String, username: String) {
            activity?.runOnUiThread {
                when (Auth.isMe(App.context, username)) {
                    Identity.IS_ME -> {
                        (activity as MainActivityListener?)!!.profileButtonTapped()
                    }
                    Identity.IS_ME_PERSONAL -> {
                        (activity as MainActivityListener?)!!.profileButtonTapped()
                    }
                    Identity.NOT_ME -> {
                        findNavController().navigateSafely(
                            HomeFragmentDirections.homeToUser(username = username)
                        )
                    }
                    else -> {
                    }
                }
            }
        }

        @JavascriptInterface
        fun nativeInvitation() {
            // The "home" location tells the invitation screen where it was opened from.
            activity?.runOnUiThread {
                findNavController().navigateSafely(
                    HomeFragmentDirections.homeToInvitation(
                        location = "home"
                    )
                )
            }
        }

        @JavascriptInterface
        fun nativeGroup(id: String) {
            activity?.runOnUiThread {
                findNavController().navigateSafely(HomeFragmentDirections.homeToGroup(id))
            }
        }

        @JavascriptInterface
        fun nativeUpgradeSpotlight() {
            activity?.runOnUiThread {
                val token = Auth.getToken(context) ?: return@runOnUiThread
                viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility =
                    View.VISIBLE
                calls.add(
                    ApiManager.getHandover(token, "spotlight")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility =
                                View.GONE
                            findNavController().navigateSafely(HomeFragmentDirections.homeToWeb(it.url))
                        }, {
                            viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility =
                                View.GONE
                            ExceptionUtil.handleError(it)
                        }),
                )

            }
        }

        @JavascriptInterface
        fun nativeJoinGroupChat(guid: String) {
        }


        @JavascriptInterface
        fun nativeList(id: String) {

            activity?.runOnUiThread {
                findNavController().navigateSafely(HomeFragmentDirections.homeToList(id, null, false, null, null))
            }
        }

        @JavascriptInterface
        fun nativePost(listId: String, cardId: String) {
            activity?.runOnUiThread {
                val token = Auth.getToken(context) ?: return@runOnUiThread
                pendingList = null
                pendingMeta = null
                calls.add(
                    ApiManager.getCollection(token, listId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            nativePostListReady(it, cardId)
                        }, {
                            showError(it.message ?: "Unable to fetch data")
                        })
                )
                calls.add(
                    ApiManager.getCollectionMeta(token, listId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            nativePostMetaReady(it, cardId)
                        }, {
                            showError(it.message ?: "Unable to fetch data")
                        })
                )
            }
        }

        @JavascriptInterface
        fun nativeCoupon(id: String) {

            activity?.runOnUiThread {
                findNavController().navigateSafely(HomeFragmentDirections.homeToCoupon(id, null))
            }
        }

        @JavascriptInterface
        fun nativeExternalLink(url: String) {
            activity?.runOnUiThread {
                findNavController().navigateSafely(HomeFragmentDirections.homeToWeb(url))
            }
        }

        @JavascriptInterface
        fun nativeBuy(desc: String, amount: String, currency: String, id: String) {
            Log.d(TAG, "$desc $amount $currency $id")
            Toast.makeText(context, "nativeBuy", Toast.LENGTH_LONG).show()
        }

        @JavascriptInterface
        fun nativeSave(listID: String, cardID: String) {
            if (saveButtonEnabled){
                saveButtonEnabled = false;
                Log.d(TAG, "Native Save Clicked")
                getList(listID, cardID)
            }else{
                Log.d(TAG, "tapped save multiple times")
            }

        }

        @JavascriptInterface
        fun nativeGoMapWithFilters(
            lat: Double,
            lng: Double,
            zoom: Int,
            filters: String
        ) {
            tappedMap = true
            val filterList = filters.split(",")
            val audiences = listOf("following", "lemi", "me")
            val types = listOf("wishlist", "memory", "recommendation")
            val categories = listOf(
                "Eat",
                "Drink",
                "Shop",
                "Sleep",
                "Coffee & Tea",
                "Activities",
                "See",
                "Relax",
                "Outdoors"
            )

            activity?.runOnUiThread {
                var newFriendsFilter = emptyList<String>().toMutableList()
                var newTypesFilter = emptyList<String>().toMutableList()
                var newCategoryFilter = emptyList<String>().toMutableList()
                for (s in filterList) {
                    if (audiences.contains(s.lowercase(Locale.ENGLISH))) {
                        newFriendsFilter.add(s.lowercase(Locale.ENGLISH))
                    }
                    if (types.contains(s.lowercase(Locale.ENGLISH))) {
                        newTypesFilter.add(s.lowercase(Locale.ENGLISH))
                    }

                }
                // Categories are taken from the original tokens, not lowercased ones, so "eat" is
                // dropped while "Eat" is kept.
                var filterCategories =
                    filterList.filter { categories.contains(it) } as ArrayList<String>
                newCategoryFilter.addAll(filterCategories)

                (this@HomeFragment.activity as MainActivity).mapFilters.setFilters(
                    newFriendsFilter,
                    newTypesFilter,
                    newCategoryFilter
                )

                Log.i(TAG, "nativeGoMapWithFilters: $filters")
                val latLng: LatLng?
                var initialZoomFromSettings = "12"
                // 0,0 means the page gave no position. With no stored location, this goes through
                // the permission or last-location path, and because tappedMap is now true, a
                // failure still opens the map at the fallback coordinates. With a stored location,
                // the map opens with a null position and the extra true flag. A zoom of 0 or less
                // becomes "12".
                if (lat == 0.0 && lng == 0.0) {
                    activity?.let { currentActivity ->
                        if ((currentActivity as MainActivity).mLocation == null) {
                            if (ActivityCompat.checkSelfPermission(
                                    requireContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                // Permission is not granted
                                requestPermissions(
                                    arrayOf(
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                        android.Manifest.permission.ACCESS_FINE_LOCATION
                                    ), PERMISSION_REQUEST_CODE
                                )
                            } else {
                                enableMyLocation()
                            }

                        } else {
                            findNavController().navigateSafely(
                                HomeFragmentDirections.homeToMap(
                                    null,
                                    if (zoom > 0) zoom.toString() else initialZoomFromSettings,
                                    true
                                )
                            )

                        }
                    }
                } else {
                    // An explicit position is always used; only the zoom falls back to "12" when
                    // the page sends 0 or less.
                    latLng = LatLng(lat, lng)
                    if (zoom > 0) {
                        findNavController().navigateSafely(
                            HomeFragmentDirections.homeToMap(
                                latLng,
                                zoom.toString()
                            )
                        )
                    } else {
                        findNavController().navigateSafely(
                            HomeFragmentDirections.homeToMap(
                                latLng,
                                initialZoomFromSettings
                            )
                        )

                    }

                }
            }
        }

        @JavascriptInterface
        fun nativeNotifications() {
            activity?.runOnUiThread {
                findNavController().navigateSafely(HomeFragmentDirections.homeToNotifications())
            }
        }

        @JavascriptInterface
        fun nativeCoupons() {
            activity?.runOnUiThread {
                findNavController().navigateSafely(HomeFragmentDirections.homeToWallet())
            }
        }

        @JavascriptInterface
        fun nativeGoSearch() {
            activity?.runOnUiThread {
                findNavController().navigateSafely(HomeFragmentDirections.homeToSearch())
            }
        }

        @JavascriptInterface
        fun nativeGoMarket() {
            activity?.runOnUiThread {
                findNavController().navigateSafely(HomeFragmentDirections.homeToMarket())
            }
        }

        @JavascriptInterface
        fun nativeAddList() {
            activity?.runOnUiThread {
                if (Auth.lists.isEmpty()) {
                    findNavController().navigateSafely(
                        HomeFragmentDirections.homeToTutorialListsName(
                            true
                        )
                    )
                } else {
                    findNavController().navigateSafely(
                        HomeFragmentDirections.homeToListSettings(
                            ListSettingsMode.CREATE_AND_GOTO_LIST,
                        )
                    )

                }
            }
        }

        @JavascriptInterface
        fun nativeAddListWithTitle(title: String?) {
            activity?.runOnUiThread {
                // A null, empty or whitespace-only title is replaced by the localized new_list
                // string.
                val listTitledefault = if (title.isNullOrBlank()) getString(R.string.new_list) else title
                findNavController().navigateSafely(
                    HomeFragmentDirections.homeToListSettings(
                        mode = ListSettingsMode.CREATE_AND_GOTO_LIST,
                        listName = listTitledefault
                    )
                )
            }
        }

        @JavascriptInterface
        fun nativeChangeCity() {
            activity?.runOnUiThread {
                // Cleared so that when the user comes back with a city selected, the condition in
                // onCreateView rebuilds the page with that city.
                loadPage = false;
                findNavController().navigateSafely(
                    HomeFragmentDirections.homeToCitySearch(
                        location = "home"
                    )
                )
            }
        }

        @JavascriptInterface
        fun nativeQR() {
            activity?.runOnUiThread {
                findNavController().navigateSafely(
                    HomeFragmentDirections.homeToQrCode()
                )
            }
        }

        @JavascriptInterface
        fun nativeSeeAllLists(someID: String, title: String) {
            activity?.runOnUiThread {
                findNavController().navigateSafely(
                    HomeFragmentDirections.homeToSeeAllList(
                        someID,
                        title
                    )
                )
            }
        }

        @JavascriptInterface
        fun nativeSeeAllPosts(someID: String, moduleName: String) {
            activity?.runOnUiThread {
                findNavController().navigateSafely(
                    HomeFragmentDirections.homeToSeeAllPost(
                        someID,
                        moduleName
                    )
                )
            }
        }

        @JavascriptInterface
        fun nativeProfile() {
            activity?.runOnUiThread {

                (activity as MainActivityListener?)!!.profileButtonTapped()
            }
        }

        @JavascriptInterface
        fun nativeComment(listid: String, cardId: String) {
            activity?.runOnUiThread {
                viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility =
                    View.VISIBLE
                val token = Auth.getToken(context)

                if (token != null) {
                    calls.add(
                        ApiManager.getCollection(token, listid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ collection ->
                                viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility =
                                    View.GONE

                                val card = collection.cards?.firstOrNull { it._id == cardId }
                                if (card == null) {
                                    showError("Unable to find card for list")
                                    return@subscribe
                                }

                                findNavController().navigateSafely(
                                    HomeFragmentDirections.homeToComments(
                                        card.name ?: "", listid, cardId
                                    )
                                )
                            }, {

                                viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility =
                                    View.GONE
                                showError(it.message ?: "Unable to fetch list data")
                            }),
                    )
                }
            }
        }


        @JavascriptInterface
        fun nativeShare(listid: String, cardId: String) {
            activity?.runOnUiThread {
                viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility =
                    View.VISIBLE
                val token = Auth.getToken(context)

                if (token != null) {
                    calls.add(
                        ApiManager.getCollection(token, listid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ collection ->
                                viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility =
                                    View.GONE

                                val card = collection.cards?.firstOrNull { it._id == cardId }
                                if (card == null) {
                                    showError("Unable to find card for list")
                                    return@subscribe
                                }
                                val user = collection.user
                                if (user != null) {
                                    val text = Shareable.post(collection, user, card, true)
                                    val subject =
                                        if (collection.mine(requireContext())) {
                                            getString(
                                                R.string.view_my_post_about,
                                                card.name,
                                                text,
                                            )
                                        } else {
                                            getString(
                                                R.string.someone_has_posted_about,
                                                user.usernameat(),
                                                card.name,
                                                text,
                                            )
                                        }
                                    val actionSheet = ShareActionSheetFragment.newInstance(
                                        onWhatsApp = {
                                        },
                                        onShare = {
                                            startActivity(
                                                Intent.createChooser(
                                                    Intent(Intent.ACTION_SEND).apply {
                                                        type = "text/plain"
                                                        putExtra(Intent.EXTRA_TEXT, subject)
                                                    },
                                                    null,
                                                )
                                            )
                                        },
                                    )
                                    // Shown on the activity's fragment manager only if the
                                    // fragment is still attached when the response arrives.
                                    activity?.let{it ->
                                        actionSheet.show(
                                            it.supportFragmentManager,
                                            actionSheet.tag,
                                        )
                                    }
                                }

                            }, {
                                viewOfLayout.findViewById<ProgressBar>(R.id.homeProgressBar).visibility =
                                    View.GONE
                                showError(it.message ?: "Unable to fetch list data")

                            }),
                    )
                }
            }
        }
    }

    /**
     * An upward scroll gesture hides the toolbar and a downward one shows it again. Visibility is
     * checked first, so it only changes when the direction changes; STOP or null leave it as it
     * is.
     */
    override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {
        if (scrollState == ScrollState.UP) {
            if (viewOfLayout.findViewById<RelativeLayout>(R.id.rl_toolbar).visibility == View.VISIBLE) {
                viewOfLayout.findViewById<RelativeLayout>(R.id.rl_toolbar).visibility = View.GONE
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (viewOfLayout.findViewById<RelativeLayout>(R.id.rl_toolbar).visibility != View.VISIBLE) {
                viewOfLayout.findViewById<RelativeLayout>(R.id.rl_toolbar).visibility = View.VISIBLE
            }
        }
    }

    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {

    }

    override fun onDownMotionEvent() {

    }
}
