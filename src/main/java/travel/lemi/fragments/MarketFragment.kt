/*
 * Shows a city's market screen: a vertical list of market sections plus horizontal exhibitions and
 * spotlight rows, loaded by three API calls for the selected city or, failing that, the user's
 * home city. onCreateView wires the adapters, asks for location permission and observes the shared
 * MarketViewModel selection. onViewCreated starts the first load and sets the navigation clicks.
 * Each load goes through getMarketSections, which clears the shared CompositeDisposable before
 * starting the exhibitions, spotlight and sections requests, so responses from earlier requests
 * are dropped. A gems/currency toggle writes the shared displayAmountsInGems flag and tells the
 * list adapter to redraw amounts, and the device's last known location is handed to the same
 * adapter once it arrives.
 */
package travel.lemi.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.R
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.ExhibitionsAdapter
import travel.lemi.adapters.MarketListAdapter
import travel.lemi.adapters.SpotlightAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.MarketCoupon
import travel.lemi.models.parseMarketJSON
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.FormattedAmount
import travel.lemi.util.displayAmountsInGems
import travel.lemi.util.emailIntentWithSubject
import travel.lemi.util.isConnected
import travel.lemi.util.marketTab
import travel.lemi.util.navigateSafely
import travel.lemi.viewmodels.MarketViewModel

/**
 * Views are looked up by id each time they are used rather than cached, so every lookup goes
 * through viewOfLayout or requireView and works only while the fragment's view exists.
 */
class MarketFragment : Fragment() {

    /**
     * Set in onCreateView and used by every later view lookup and network callback; reading it
     * before onCreateView throws.
     */
    private lateinit var viewOfLayout: View
    private lateinit var adapter: MarketListAdapter
    private lateinit var exhibitionsAdapter: ExhibitionsAdapter
    private lateinit var spotlightAdapter: SpotlightAdapter

    /**
     * City id last accepted by getExhibitions, passed along when an exhibition's details screen
     * opens; it is set only after the connectivity and token checks pass.
     */
    private var currentCity: String? = null

    /**
     * Holds every in-flight request; cleared at the start of each getMarketSections and in
     * onDestroyView, which disposes the subscriptions so their callbacks no longer run.
     */
    private val calls = CompositeDisposable()

    /**
     * Scoped to the activity, so the selection outlives this fragment's view and is shared with
     * any fragment that asks the same activity's provider.
     */
    private val cityViewModel: MarketViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MarketViewModel::class.java)
    }

    /**
     * Created in enableMyLocation; mLocation keeps the last reported location, which may be null
     * when the provider has none.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var mLocation: Location? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_market, container, false)

        viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(requireContext())
        // Coupon taps set the shared marketTab flag before navigating and pass the current gems
        // flag; business taps route through gotoUsername so the user's own account opens the
        // profile screen instead of a user page.
        adapter = MarketListAdapter(onCouponClick = { marketCoupon ->
            marketTab = true
            navigateSafely(
                findNavController(),
                MarketFragmentDirections.marketToCoupon(
                    marketCoupon._id,
                    null,
                    displayAmountsInGems
                )
            )
        }, onBusinessClick = { _, username ->
            gotoUsername(username)
        }, onProductClick = { post ->
            navigateSafely(
                findNavController(),
                MarketFragmentDirections.marketToProductDetails(post)
            )
        })
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = adapter

        viewOfLayout.findViewById<RecyclerView>(R.id.rv_exhibitions).layoutManager =
            LinearLayoutManager(viewOfLayout.context, LinearLayoutManager.HORIZONTAL, false)
        // Exhibition taps carry currentCity, so they use whichever city the last successful
        // getExhibitions call recorded.
        exhibitionsAdapter = ExhibitionsAdapter(onExhibitionClick = {
            navigateSafely(
                findNavController(),
                MarketFragmentDirections.marketToExhibitionDetails(it, currentCity)
            )
        })
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_exhibitions).adapter = exhibitionsAdapter

        viewOfLayout.findViewById<RecyclerView>(R.id.rv_spotlight).layoutManager =
            LinearLayoutManager(viewOfLayout.context, LinearLayoutManager.HORIZONTAL, false)
        spotlightAdapter = SpotlightAdapter(onClick = { _, username ->
            gotoUsername(username)
        })
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_spotlight).adapter = spotlightAdapter

        // Only coarse location is checked; if it is missing, both coarse and fine are requested
        // and the answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), PERMISSION_REQUEST_CODE
            )
        } else {
            enableMyLocation()
        }

        // Fires for each new city selection while the view is alive, and also on start when a
        // value already exists; each firing updates both headings, logs a view_market event and
        // reloads every section for that city id.
        cityViewModel.selected.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.city).text = it.name
            requireView().findViewById<TextView>(R.id.tv_Statetitle).text =
                getString(R.string.lemi_loves, it.name)

            FindsAnalytics.logEvent(
                "view_market",
                mapOf("city" to it.name)
            )

            // A new load clears earlier requests, so after a quick change of city only the newest
            // city's responses fill the rows.
            getMarketSections(it.id)
        }

        // Initial toggle styling mirrors the shared flag: the active pill gets the dark background
        // with white text and icon, the other the light background with dark text. For example,
        // with the flag true, ll_gems gets pill_space800 and tv_php gets space1000.
        if (displayAmountsInGems) {
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_gems)
                .setBackgroundResource(R.drawable.pill_space800)
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_php)
                .setBackgroundResource(R.drawable.pill_space50)
            // context?.let skips the color change when the fragment has no context.
            context?.let {
                viewOfLayout.findViewById<TextView>(R.id.tv_php).setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.space1000
                    )
                )
            }
            context?.let {
                viewOfLayout.findViewById<TextView>(R.id.tv_gems).setTextColor(
                    ContextCompat.getColor(
                        it,
                        android.R.color.white
                    )
                )
            }
            context?.let {
                viewOfLayout.findViewById<ImageView>(R.id.img_gems).setColorFilter(
                    ContextCompat.getColor(
                        it,
                        android.R.color.white
                    )
                )
            }
        } else {
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_gems)
                .setBackgroundResource(R.drawable.pill_space50)
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_php)
                .setBackgroundResource(R.drawable.pill_space800)
            context?.let {
                viewOfLayout.findViewById<TextView>(R.id.tv_php).setTextColor(
                    ContextCompat.getColor(
                        it,
                        android.R.color.white
                    )
                )
            }
            context?.let {
                viewOfLayout.findViewById<TextView>(R.id.tv_gems).setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.space1000
                    )
                )
            }
            context?.let {
                viewOfLayout.findViewById<ImageView>(R.id.img_gems).setColorFilter(
                    ContextCompat.getColor(
                        it,
                        R.color.space1000
                    )
                )
            }
        }

        // Choosing the currency side clears the shared flag and restyles both pills as in the
        // false branch above, then asks the adapter to redraw amounts.
        viewOfLayout.findViewById<LinearLayout>(R.id.ll_php).setOnClickListener {
            displayAmountsInGems = false
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_gems)
                .setBackgroundResource(R.drawable.pill_space50)
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_php)
                .setBackgroundResource(R.drawable.pill_space800)
            context?.let {
                viewOfLayout.findViewById<TextView>(R.id.tv_php).setTextColor(
                    ContextCompat.getColor(
                        it,
                        android.R.color.white
                    )
                )
            }
            context?.let {
                viewOfLayout.findViewById<TextView>(R.id.tv_gems).setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.space1000
                    )
                )
            }
            context?.let {
                viewOfLayout.findViewById<ImageView>(R.id.img_gems).setColorFilter(
                    ContextCompat.getColor(
                        it,
                        R.color.space1000
                    )
                )
            }

            adapter.swapToggleList(displayAmountsInGems)
        }
        // Choosing gems sets the flag and restyles as in the true branch above; the flag is
        // written before swapToggleList so the adapter is handed the new value.
        viewOfLayout.findViewById<LinearLayout>(R.id.ll_gems).setOnClickListener {
            displayAmountsInGems = true
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_gems)
                .setBackgroundResource(R.drawable.pill_space800)
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_php)
                .setBackgroundResource(R.drawable.pill_space50)
            context?.let {
                viewOfLayout.findViewById<TextView>(R.id.tv_php).setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.space1000
                    )
                )
            }
            context?.let {
                viewOfLayout.findViewById<TextView>(R.id.tv_gems).setTextColor(
                    ContextCompat.getColor(
                        it,
                        android.R.color.white
                    )
                )
            }
            context?.let {
                viewOfLayout.findViewById<ImageView>(R.id.img_gems).setColorFilter(
                    ContextCompat.getColor(
                        it,
                        android.R.color.white
                    )
                )
            }

            adapter.swapToggleList(displayAmountsInGems)
        }

        // Only the vertical change matters; when scrollY equals oldScrollY the toolbar keeps its
        // state.
        viewOfLayout.findViewById<NestedScrollView>(R.id.scroller).setOnScrollChangeListener { v: NestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            // scrolling down hides the toolbar
            if (scrollY > oldScrollY) {
                // Visibility is checked first so the assignment is skipped when the toolbar
                // already has the target state.
                if (viewOfLayout.findViewById<RelativeLayout>(R.id.rl_market_toolbar).visibility == View.VISIBLE) {
                    viewOfLayout.findViewById<RelativeLayout>(R.id.rl_market_toolbar).visibility =
                        View.GONE
                }
            }

            // scrolling up shows the toolbar again
            if (scrollY < oldScrollY) {
                if (viewOfLayout.findViewById<RelativeLayout>(R.id.rl_market_toolbar).visibility != View.VISIBLE) {
                    viewOfLayout.findViewById<RelativeLayout>(R.id.rl_market_toolbar).visibility =
                        View.VISIBLE
                }
            }
        }

        return viewOfLayout
    }

    /**
     * Auth.isMe sorts the username into an identity: the own account opens the profile screen,
     * with true for the personal variant and false otherwise, and anyone else opens the user page
     * for that username. Any other identity value does nothing.
     */
    private fun gotoUsername(username: String) {
        val isMe = Auth.isMe(requireContext(), username)
        when (isMe) {
            Identity.IS_ME -> navigateSafely(
                findNavController(),
                MarketFragmentDirections.marketToProfile(false)
            )
            Identity.IS_ME_PERSONAL -> navigateSafely(
                findNavController(),
                MarketFragmentDirections.marketToProfile(true)
            )
            Identity.NOT_ME -> navigateSafely(
                findNavController(),
                MarketFragmentDirections.marketToUser(username)
            )
            else -> {}
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The super call runs for every request code; only the location request is handled below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // If any permission is granted, get the location,
            // then load the market sections either way
            if (grantResults.isNotEmpty()) {
                // Location starts if at least one entry was granted; for example, coarse granted
                // and fine denied still counts.
                var isGranted = false
                grantResults.forEach {
                    if (it == PackageManager.PERMISSION_GRANTED) {
                        isGranted = true
                    }
                }

                if (isGranted) {
                    enableMyLocation()
                }
            }
            // With no city selected this uses the home city, which may still be null. The
            // exhibitions and spotlight requests then send an empty string.
            getMarketSections(cityViewModel.selected.value?.id ?: Auth.user(requireContext())?.home_city?.id)
        }
    }

    /**
     * Makes the first load: the selected city if the view model holds one, otherwise the stored
     * user's home city, whose name and id may both be null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val user = Auth.user(requireContext())

        // also returns the non-null value, so the run block executes only when no city is
        // selected.
        cityViewModel.selected.value?.also {
            getMarketSections(it.id)
        } ?: run {
            // When a selection exists the observer sets these headings; here they come from the
            // home city instead.
            requireView().findViewById<TextView>(R.id.city).text = user?.home_city?.name
            requireView().findViewById<TextView>(R.id.tv_Statetitle).text =
                getString(R.string.lemi_loves, user?.home_city?.name)
            user?.home_city?.name?.let { city ->
                FindsAnalytics.logEvent(
                    "view_market",
                    mapOf("city" to city)
                )
            }

            // A null id is passed through to getMarketSections as is.
            getMarketSections(user?.home_city?.id)
        }

        // Opens city search with "market" and true as its arguments.
        requireView().findViewById<TextView>(R.id.city).setOnClickListener {
            navigateSafely(
                findNavController(),
                MarketFragmentDirections.marketToCitySearch("market", true)
            )
        }

        requireView().findViewById<CardView>(R.id.card_search).setOnClickListener {
            navigateSafely(
                findNavController(),
                MarketFragmentDirections.marketToSearch("market")
            )
        }

        requireView().findViewById<ImageButton>(R.id.iv_wallet).setOnClickListener {
            navigateSafely(findNavController(), MarketFragmentDirections.marketToWallet())
        }

        requireView().findViewById<ImageButton>(R.id.ImgProfile).setOnClickListener {
            // Requires the hosting activity to implement MainActivityListener; the profile action
            // is handled there rather than by navigation here.
            val listener = activity as MainActivityListener
            listener.profileButtonTapped()
        }

        // Opens an email to a fixed address with a preset subject for nominating a business.
        requireView().findViewById<Button>(R.id.btnNominate).setOnClickListener {
            emailIntentWithSubject(
                requireActivity(),
                "nominate@company.example",
                "Nominate a small business"
            )
        }
    }

    /**
     * Loads the exhibitions row for a city id. With no connection it shows a toast and returns,
     * and with no stored token it returns silently; in both cases currentCity keeps its old value.
     */
    private fun getExhibitions(city: String?) {
        val context = requireContext()
        if (!context.isConnected) {
            Toast.makeText(
                context,
                resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val token = Auth.getToken(requireContext()) ?: return
        currentCity = city

        // The request runs on the io scheduler and results arrive on the main thread so views can
        // be changed; the subscription is kept in calls so it can be disposed.
        calls.add(
            ApiManager.getExhibitions(token, city ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // An empty list hides the whole section rather than showing an empty row;
                        // swapList is not called in that case.
                        if (it.isNotEmpty()) {
                            exhibitionsAdapter.swapList(it)
                            viewOfLayout.findViewById<RelativeLayout>(R.id.ll_exhibitions).visibility =
                                View.VISIBLE
                        } else {
                            viewOfLayout.findViewById<RelativeLayout>(R.id.ll_exhibitions).visibility =
                                View.GONE
                        }

                    },
                    {
                        //Failed fetching exhibitions
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                            View.GONE
                    }
                )
        )
    }

    /**
     * Same flow as getExhibitions for the spotlight row, except that the city is not recorded.
     */
    private fun getSpotlight(city: String?) {
        val context = requireContext()
        if (!context.isConnected) {
            Toast.makeText(
                context,
                resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val token = Auth.getToken(requireContext()) ?: return

        calls.add(
            ApiManager.getSpotlight(token, city ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it.isNotEmpty()) {
                            spotlightAdapter.swapList(it)
                            viewOfLayout.findViewById<RelativeLayout>(R.id.rl_spotlightBusinesses).visibility =
                                View.VISIBLE
                        } else {
                            viewOfLayout.findViewById<RelativeLayout>(R.id.rl_spotlightBusinesses).visibility =
                                View.GONE
                        }

                    },
                    {
                        //Failed fetching Spotlight
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                            View.GONE
                    }
                )
        )
    }

    /**
     * Loads every section for a city id. With no connection it shows one toast and returns before
     * clearing, so requests already in flight keep running.
     */
    private fun getMarketSections(city: String?) {
        Log.d(TAG, "Getting market sections for $city")

        val context = requireContext()
        if (!context.isConnected) {
            Toast.makeText(
                context,
                resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Clearing must come before the two row requests are added, or they would be disposed as
        // soon as they started.
        calls.clear()

        getExhibitions(city)
        getSpotlight(city)

        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        // The exhibitions and spotlight requests have already started with their own token
        // lookups, so a missing token here only skips the sections request.
        val token = Auth.getToken(requireContext()) ?: return

        // Sections are requested with the fixed version string v6 and the city id, which may be
        // null.
        calls.add(
            ApiManager.getMarketSections(token, "v6", city)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // parseMarketJSON turns the raw JSON into section items; an empty result
                        // shows the empty state card and hides the toggle and the list.
                        val marketSections = parseMarketJSON(it)
                        if (marketSections.isNotEmpty()) {
                            // Only an object response is read for its currency code, which sets
                            // the symbol shown on the currency pill of the toggle.
                            if (it is JsonObject) {
                                val currency = it.get("currency").asString

                                requireView().findViewById<TextView>(R.id.tv_php)
                                    .setText(FormattedAmount.getCurrencySymbol(currency))


                            }

                            requireView().findViewById<CardView>(R.id.empty_state).visibility =
                                View.GONE
                            viewOfLayout.findViewById<LinearLayout>(R.id.ll_toggle).visibility =
                                View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.rv).visibility =
                                View.VISIBLE

                            // Amounts are drawn with the current gems flag, so the list matches
                            // the toggle styling.
                            adapter.swapList(marketSections, displayAmountsInGems)
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<CardView>(R.id.empty_state).visibility =
                                View.VISIBLE
                            viewOfLayout.findViewById<LinearLayout>(R.id.ll_toggle).visibility =
                                View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                                View.GONE
                        }
                    },
                    {
                        //Failed fetching market sections
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                            View.GONE
                    }
                )
        )
    }

    /**
     * Asks only for the last known location, with no updates. It runs only while attached to an
     * activity, and the adapter receives the location, which may be null, once the task succeeds.
     */
    private fun enableMyLocation() {
        activity?.let { activity ->
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
            fusedLocationClient?.lastLocation
                ?.addOnSuccessListener(
                    OnSuccessListener { location ->
                        mLocation = location
                        adapter.myLocation(mLocation)
                    }
                )
        }
    }

    /**
     * Disposing here stops pending callbacks from reaching views that no longer exist.
     */
    override fun onDestroyView() {
        calls.clear()
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "MarketFragment"
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to the location request.
         */
        private const val PERMISSION_REQUEST_CODE = 111
    }
}
