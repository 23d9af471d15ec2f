/*
 * Hosts a search screen whose results are a web page shown in a WebView, and leaves it to
 * subclasses to decide what happens when that page asks the app to do something. The search method
 * builds the page URL from the query typed in the toolbar SearchView, the city selected in an
 * activity-scoped view model and the device's last known location. It also records lastQuery,
 * which later menus and page callbacks reuse. Location is handled first: onCreateView asks for
 * permission, enableMyLocation reads the last location, and every path through the permission
 * request or the location task ends in a search. The page calls back through a JavaScript bridge
 * whose methods either forward to the abstract handlers or fetch place, card or follow data from
 * the API, and every such subscription is kept in calls until onDestroy.
 */
package travel.lemi.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.City
import travel.lemi.models.LemiList
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.hideKeyboard
import travel.lemi.util.isConnected
import travel.lemi.viewmodels.SearchCityViewModel
import travel.lemi.views.ScrollableWebView

/**
 * Subclasses supply the navigation and action handlers declared abstract below. This class owns
 * the WebView, the search URL and the location and permission flow.
 */
abstract class BaseSearchFragment : Fragment() {

    /**
     * The id is sent as the type parameter of the search URL and as the argument of the page's
     * skeletize call. ALL has an empty id, so it sends the type parameter with no value.
     */
    enum class SearchTab(val id: String, val position: Int) {
        ALL(id = "", position = 0),
        MARKET(id = "market", position = 1),
        PLACES(id = "places", position = 2),
        PEOPLE(id = "people", position = 3),
        POSTS(id = "posts", position = 4),
        LISTS(id = "lists", position = 5)

    }

    companion object {
        protected const val TAG = "BaseSearchFragment"
        private const val PERMISSION_REQUEST_CODE = 111
    }

    /**
     * The view model is obtained from the activity, so every fragment in that activity sees the
     * same selected city. It is created lazily on first access, which happens in onCreateView.
     */
    private val modelSearchCity: SearchCityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SearchCityViewModel::class.java)
    }

    /**
     * Holds every Rx subscription started here, including the debounced query stream and the
     * bridge's API calls, so onDestroy can dispose them all at once.
     */
    protected val calls = CompositeDisposable()
    protected var lists: List<LemiList> = listOf()
    /**
     * Updated by search before the user check, so it holds the latest query even when no page is
     * loaded. The menu restores it, and nativeAdd uses it as the title of the add-place sheet.
     */
    protected var lastQuery = ""
    protected var searchTab = SearchTab.ALL
    protected lateinit var placesClient: PlacesClient

    private var mLastLocation: Location? = null


    /**
     * Set only by the city observer, which compares against it to skip repeat searches. search
     * reads the city from the view model, not from this field.
     */
    lateinit var city: City

    /**
     * Kept for the whole life of the fragment. onCreateView returns it again when the view is
     * recreated, so the setup below that early return runs once per fragment instance.
     */
    lateinit var viewOfLayout: View

    protected var includeDestinations = false

    /**
     * The JvmName keeps this method's JVM signature apart from the setter Kotlin already generates
     * for the protected property.
     */
    @JvmName("assignIncludeDestinations")
    protected fun setIncludeDestinations(value: Boolean) {
        includeDestinations = value
    }

    @JvmName("assignSearchTab")
    protected fun setSearchTab(value: SearchTab) {
        searchTab = value
    }
    private var javascriptInterface = JavaScriptInterface()

    /**
     * Stays null if there was no activity when the view was created. In that case enableMyLocation
     * does nothing, and no search comes from that path.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Remembered so that a rebuilt options menu can remove the previous query subscription from
     * calls before adding a new one.
     */
    private var searchCall: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // This observer is registered on every onCreateView call, before the early return, because
        // it is tied to viewLifecycleOwner and is dropped each time the view is destroyed.
        // LiveData only delivers values once the view is started, which is after viewOfLayout has
        // been assigned.
        modelSearchCity.selected.observe(viewLifecycleOwner, {
            if (!this::city.isInitialized) {
                // Initialize city
                city = it
                search(lastQuery, searchTab.id)
                hideKeyboard(viewOfLayout)
            } else {
                // City equality decides this: reselecting an equal city leaves the current results
                // and the keyboard as they are.
                if (city != it) {
                    city = it
                    search(lastQuery, searchTab.id)
                    hideKeyboard(viewOfLayout)
                }
            }

        })


        // Returning the cached view skips Places setup, fetchLists, the permission request and the
        // WebView configuration on recreation.
        if (this::viewOfLayout.isInitialized) return viewOfLayout
        setHasOptionsMenu(true)
        // Places must be initialised with the API key before createClient. The placesClient it
        // returns is used later by nativeGooglePlace.
        Places.initialize(this.activity?.applicationContext!!, getString(R.string.GoogleAPIKey))
        placesClient = Places.createClient(this.requireContext())
        fetchLists()
        // Inflate the layout for this fragment
        val view =
            inflater.inflate(R.layout.fragment_add, container, false)
        viewOfLayout = view
        val dividerItemDecoration =
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        val separatorItemDecoration =
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )

        ContextCompat.getDrawable(requireContext(), R.drawable.sk_line_divider)?.let {
            dividerItemDecoration
                .setDrawable(it)
            separatorItemDecoration
                .setDrawable(it)
        }

        activity?.let {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
        }

        // Only coarse location is checked, but both coarse and fine are requested. A grant of
        // either one counts as success in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission to access the location is missing. Request permission
            requestPermissions(
                arrayOf<String>(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), PERMISSION_REQUEST_CODE
            )
        } else {
            // Access to the location has been granted to the app.
            enableMyLocation()
        }


        // JavaScript is needed for the bridge and for evaluateJavascript in search. A text zoom of
        // 100 stops the system font scale from resizing the page.
        viewOfLayout.findViewById<ScrollableWebView>(R.id.wv_search).settings.javaScriptEnabled = true
        viewOfLayout.findViewById<ScrollableWebView>(R.id.wv_search).settings.setTextZoom(100)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        viewOfLayout.findViewById<ScrollableWebView>(R.id.wv_search).webViewClient = WebViewClient()
        // The page reaches the JavaScriptInterface methods through a global object named Android.
        viewOfLayout.findViewById<ScrollableWebView>(R.id.wv_search).addJavascriptInterface(
            javascriptInterface,
            "Android"
        )
        return viewOfLayout
    }


    /**
     * Each outcome leads to exactly one search. A non-null location searches in the success
     * listener with coordinates. A null result or a failed task searches in the complete listener
     * without them.
     */
    protected fun enableMyLocation() {
        fusedLocationClient?.lastLocation?.addOnSuccessListener { location ->
            // Got last known location. In some rare situations this can be null.
            location?.let {
                FindsAnalytics.logEvent(
                    "session_location",
                    mapOf(
                        "latitude" to location.latitude.toString(),
                        "longitude" to location.longitude.toString()
                    )
                )
                mLastLocation = location
                search(lastQuery, searchTab.id)
            }

            // This also runs when the result is null, so an earlier location is cleared and later
            // searches leave out lat and lng.
            mLastLocation = location
        }?.addOnCompleteListener {
            // This runs after the success listener. It searches only when the success path did
            // not, so a found location is not searched twice.
            if (!it.isSuccessful || it.result == null) {
                search(lastQuery, searchTab.id)
            }
        }
    }


    /**
     * Requests with any other code are ignored. For this code, both the grant and the denial end
     * in a search.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Check requestCode for which permission was obtained
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                var obtained: Boolean = false
                // An empty result array, which comes back when the permission dialog is
                // interrupted, is treated as a denial and searches without location.
                if (grantResults.isNotEmpty()) {

                    for (permission in grantResults) {
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            obtained = true
                            break
                        }
                    }
                }
                if (obtained) {
                    FindsAnalytics.logEvent("location_permission_yes")
                    enableMyLocation()
                    // Permission Granted
                } else {
                    FindsAnalytics.logEvent("location_permission_no")
                    search(lastQuery, searchTab.id)
                    // Permission Denied
                }
                return

            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search, menu)
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as? SearchView
        searchView?.queryHint = getString(R.string.search_for_places_and_people)
        // Int.MAX_VALUE removes the SearchView's width cap so it can fill the toolbar.
        searchView?.maxWidth = Int.MAX_VALUE
        searchView?.setIconifiedByDefault(false)

        // When the menu is rebuilt, the query shown in the text field is restored. Writing the
        // text directly does not pass through the query listener, so it does not start a new
        // search.
        if (lastQuery.isNotEmpty()) {
            val searchText: TextView? = searchView?.findViewById(R.id.search_src_text)
            searchText?.text = lastQuery
        }

        // Only the last value inside a 200 ms window reaches search, so a submit followed at once
        // by a clear produces one load. The subscription sits in calls, replaces the one from an
        // earlier menu, and is disposed in onDestroy.
        searchCall?.let { calls.remove(it) }
        searchCall = getQueryTextChangeStateFlow(searchView).debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe({
            search(it, searchTab.id)
        }).also { calls.add(it) }

        // The view is expanded but loses focus, so the keyboard does not open each time the menu
        // is created.
        searchView?.isIconified = false;
        searchView?.clearFocus();
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The listener is installed only when the Observable is subscribed to, and a later
     * subscription replaces it. A null SearchView gives a stream that never emits.
     */
    private fun getQueryTextChangeStateFlow(searchView: SearchView?): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> {
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    it.onNext(query)
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Typing alone does not search. Only a submit or a cleared field emits, and
                    // clearing emits an empty query that reloads the unfiltered results.
                    if (newText.isEmpty()) {
                        it.onNext("")
                    }
                    return false
                }
            })
        }).map {
            // Trimming turns a submitted "  cafe " into "cafe", and a query made only of spaces
            // into "".
            it.trim()
        }
    }

    /**
     * Bridge callbacks, the place fetches and addCustomPlace all end in these handlers. The page
     * decides which handler is called and with which arguments.
     */
    abstract fun onPlaceInteraction(card: Card, isNativePlace: Boolean)
    abstract fun onNavigateToList(listId: String, cardId: String?)
    abstract fun onNativeAdd(text: String)
    abstract fun onNativeNarrow()
    abstract fun onNativeProduct(productId: String, userId: String)
    abstract fun onNativePromo(id: String)
    abstract fun onNativeUser(username: String)
    abstract fun onNativeCreateList(name: String)
    abstract fun onNativeSwitchType(type: String)
    abstract fun onNativeExhibition(id: String)
    abstract fun onNativeGoMap(lat: Double, lng: Double)
    abstract fun onNativeGoLists(cityId: String, name: String)
    abstract fun onPlaceAdd(text: String)


    /**
     * The search either returns before any UI change or makes the WebView visible, then loads a
     * new URL built from the query, the tab type, the stored location, the destination flag and
     * the selected city.
     */
    protected fun search(query: String, typeId: String) {

        // Offline, nothing changes: lastQuery keeps its old value and the current page stays.
        if (!this.requireContext().isConnected) return
        viewOfLayout.findViewById<ScrollableWebView>(R.id.wv_search).isVisible = true
        lastQuery = query
        Log.i(TAG, "Current query: $query")


        if (query == "pleasecrash") {
            throw RuntimeException("Test Crash") // Force a crash
        }

        // Without a signed-in user, the WebView is already visible and lastQuery is already
        // updated, but no page is loaded.
        val user = Auth.user(context) ?: return

        // The query is percent-encoded, so characters such as '+', '&', '#' and '%' keep their
        // meaning and do not affect other parameters.
        val encodedQuery = Uri.encode(query)
        // For example, the query fish & chips is sent as fish%20%26%20chips, so the & cannot start
        // a new parameter.
        var url = "https://app.example/search?app=1&fonts=gilroy&user=" + user._id + "&q=" + encodedQuery + "&type=" + typeId + "&callbacks=1&extended_market=1"

        // When a location is stored, the whole URL is rebuilt with lat and lng placed before the
        // callbacks parameter.
        val ll = mLastLocation
        url = if (ll == null) {

            url
        } else {
            if (ll == null) {
                ""
            } else {
                "https://app.example/search?app=1&fonts=gilroy&user=" + user._id + "&q=" + encodedQuery + "&type=" + typeId + "&lat=" + ll.latitude + "&lng=" + ll.longitude + "&callbacks=1&extended_market=1"
            }
        }

        // Both optional parameters are appended after callbacks, so with a city of id 42 the URL
        // ends with &city=42.
        if (includeDestinations) {
            url += "&include_destinations=auto"
        }

        // A city whose id is null or blank adds no city parameter.
        val city = modelSearchCity.selected.value

        if (city != null) {

            val cityId = city?.id
            if ((cityId == null) || (cityId.isBlank())) {
            } else {
                url += "&city=$cityId"
            }
        }
        Log.i(TAG, "Current search url: $url")

        val searchType = typeId
        // evaluate javascript
        val script =
            "skeletize('$searchType')"

        // The skeletize call runs in the page that is currently loaded, with the tab type, just
        // before loadUrl replaces that page.
        viewOfLayout.findViewById<ScrollableWebView>(R.id.wv_search).evaluateJavascript(
            script,
            null
        )
        viewOfLayout.findViewById<ScrollableWebView>(R.id.wv_search).loadUrl(url)


        // The callback is set again on every search and replaces the previous one. Any scroll of
        // the results hides the keyboard.
        viewOfLayout.findViewById<ScrollableWebView>(R.id.wv_search).setOnScrollChangedCallback(object :
            ScrollableWebView.OnScrollChangedCallback {
            override fun onScroll(x: Int, y: Int, oldx: Int, oldy: Int) {
                hideKeyboard(viewOfLayout)

            }
        });
    }


    /**
     * clear disposes every subscription in calls but leaves the container usable.
     */
    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    /**
     * The message is a fixed English string rather than a string resource.
     */
    protected fun showGenericError() {
        Toast.makeText(
            context,
            "There was a problem getting the place information",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The WebView calls these methods on its own background thread, not the main thread. Each one
     * is exposed to the page only because it carries the JavascriptInterface annotation.
     */
    protected inner class JavaScriptInterface {

        /**
         * The sheet is titled with the last query. Yes passes that query to onPlaceAdd, and No
         * passes it to onNativeAdd.
         */
        @JavascriptInterface
        fun nativeAdd() {
            // Prompt to add
            val actionSheetFragment = AddCustomPlaceActionSheetFragment.newInstance(
                onTapYes = { onPlaceAdd(lastQuery) },
                onTapNo = { onNativeAdd(lastQuery) },
                title = lastQuery
            )
            actionSheetFragment.show(requireActivity().supportFragmentManager, actionSheetFragment.tag)
        }

        @JavascriptInterface
        fun nativePost(listId: String, cardId: String) {
            navigateToList(listId, cardId)
        }

        /**
         * Only the username is forwarded, and userId is not used.
         */
        @JavascriptInterface
        fun nativeUser(userId: String, username: String) {
            onNativeUser(username)
        }

        @JavascriptInterface
        fun nativeList(listId: String) {
            onNavigateToList(listId, null)
        }

        @JavascriptInterface
        fun nativeExhibition(id: String) {
            onNativeExhibition(id)
        }

        @JavascriptInterface
        fun nativeSwitchType(type: String) {
            onNativeSwitchType(type)
        }

        /**
         * Fetches six fields of a place by its id. If the place has coordinates it is saved
         * through addCustomPlace; if it has none, nothing further happens.
         */
        @JavascriptInterface
        fun nativeGooglePlace(id: String) {
            val placeFields = listOf(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.PHONE_NUMBER,
                Place.Field.WEBSITE_URI,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )

            // Construct a request object, passing the place ID and fields array.
            val request = FetchPlaceRequest.builder(id, placeFields).build()

            // The token is not used here. Returning without one skips the fetch entirely.
            Auth.getToken(context) ?: return

            placesClient.fetchPlace(request).addOnSuccessListener { response ->
                val place = response.place
                place.latLng?.let {
                    addCustomPlace(place)
                }
            }.addOnFailureListener { exception ->
                if (exception is ApiException) {
                    Log.e(TAG, "Place not found: " + exception.localizedMessage)
                }
                showGenericError()
            }
        }


        /**
         * Offline, a toast is shown. With a token, the card is loaded on the io scheduler and
         * handed to onPlaceInteraction on the main thread as a native place.
         */
        @JavascriptInterface
        fun nativePlace(id: String) {
            if (!requireContext().isConnected) {
                Toast.makeText(
                    context,
                    resources.getString(R.string.error_no_internet),
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            val token = Auth.getToken(context) ?: return
            calls.add(ApiManager.getCardDetails(token, id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ card ->
                    onPlaceInteraction(card, true)
                }, { t: Throwable? ->
                    println(t?.message)
                    showGenericError()
                }))
        }

        @JavascriptInterface
        fun nativeNarrow() {
            onNativeNarrow()
        }

        @JavascriptInterface
        fun nativeProduct(productId: String, userId: String) {
            onNativeProduct(productId, userId);
        }

        @JavascriptInterface
        fun nativePromo(id: String) {
            onNativePromo(id)
        }

        /**
         * A status of true follows the user and sends bookmark 1. False unfollows and sends
         * bookmark 0. A successful response triggers no further action.
         */
        @JavascriptInterface
        fun nativeFollow(userId: String, status: Boolean, username: String) {

            if (!requireContext().isConnected) {
                Toast.makeText(
                    context,
                    resources.getString(R.string.error_no_internet),
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            val token = Auth.getToken(context) ?: return
            // The analytics event is logged before the request, so it is recorded even if the
            // request then fails.
            FindsAnalytics.logEvent(if (status) "follow_person" else "unfollow_person")

            calls.add(
                ApiManager.followUserByUsername(
                    token,
                    username,
                    bookmark = if (status) 1 else 0
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { t: Throwable ->
                        ExceptionUtil.handleError(t);
                    })
            );
        }

        /**
         * The page's id is passed on as the cityId argument.
         */
        @JavascriptInterface
        fun nativeGoLists(id: String, name: String) {
            onNativeGoLists(id, name)
        }

        @JavascriptInterface
        fun nativeGoMap(lat: Double, lng: Double) {
            onNativeGoMap(lat, lng)

        }

        @JavascriptInterface
        fun nativeCreateList(name: String) {
            onNativeCreateList(name)

        }

    }

    private fun navigateToList(listId: String, cardId: String?) {
        onNavigateToList(listId, cardId)
    }

    /**
     * Missing name, id, website, phone or address fields are sent as empty strings. Coordinates
     * are sent longitude first, so a place at latitude 48.85 and longitude 2.35 is sent as
     * "2.35,48.85". The card returned goes to onPlaceInteraction.
     */
    private fun addCustomPlace(place: Place) {
        Auth.getToken(context)?.let { token ->
            place.latLng?.let { latLng ->

                calls.add(
                    ApiManager.addCustomPlace(
                        token,
                        place.name ?: "",
                        place.id ?: "",
                        place.websiteUri?.toString() ?: "",
                        place.phoneNumber ?: "",
                        place.address ?: "",
                        60,
                        latLng.longitude.toString() + "," + latLng.latitude
                    ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            onPlaceInteraction(
                                it,
                                true
                            )
                        }, {
                            println(it.message)
                            ExceptionUtil.handleError(it)
                        })
                )
            }
        }
    }

    /**
     * Runs once per fragment instance, from the first onCreateView. A null collections value is
     * stored as an empty list both here and in Auth.
     */
    private fun fetchLists() {
        val token = Auth.getToken(context) ?: return
        calls.add(
            ApiManager.getMe(token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ user ->
                    this.lists = user.collections ?: listOf()
                    Auth.setLists(this.lists)
                }, { t: Throwable ->
                    ExceptionUtil.handleError(t)
                    println(t.message)
                })
        )
    }
}
