/*
 * Shows a list's places as numbered pins on a map above a horizontally snapping pager of cards,
 * and draws the route for whichever card is snapped. Page 0 is a header. Later pages map to
 * places, or in the in-between calculation alternately to places and to the legs between
 * neighbouring places. Snapping drives the screen: onSnapPositionChange records the selected
 * position and ordinals, then redraws markers, camera and polyline. The adapter calls back through
 * the delegate methods for distances, modes and routes, and calculateRoute fetches directions in
 * the background into cache and modeCache, keyed by place or leg index, which must be cleared
 * whenever the hotel or calculation changes. Nothing is drawn before onMapReady sets mMap.
 */
package travel.lemi.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.maps.android.PolyUtil
import com.google.maps.android.ui.IconGenerator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_list_map.view.*

import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.ListMapBottomCardsAdapter
import travel.lemi.adapters.ListMapItemDelegate
import travel.lemi.api.ApiManager
import travel.lemi.api.ApiResultModels.DirectionResults
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.GeoLocation
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.Mode
import travel.lemi.models.Post
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.ListMapPrefs
import travel.lemi.util.OnSnapPositionChangeListener
import travel.lemi.util.SnapOnScrollListener
import travel.lemi.util.getLocationButtonFromSupportMapFragment
import travel.lemi.util.navigateSafely
import travel.lemi.util.openDialer
import travel.lemi.util.sendEmail
import travel.lemi.util.toPx
import travel.lemi.App
import travel.lemi.viewmodels.HotelModel
import travel.lemi.viewmodels.ListReorderedModel

/**
 * Acts as the map-ready callback, as the delegate the bottom cards adapter calls back into, and as
 * the pager's snap listener; all three roles share selectedPosition, calculation and the two route
 * caches.
 */
class ListMapFragment : Fragment(), OnMapReadyCallback, ListMapItemDelegate, OnSnapPositionChangeListener {


    /**
     * Assigned only in enableMyLocation, which runs once location permission is granted; stays
     * null otherwise.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    private var fromMyCurrentLocation = false

    /**
     * Opens a directions URL with whatever app handles ACTION_VIEW. For a specific place the
     * origin is the hotel's coordinates, so a hotel at 48.85,2.35 gives "origin=48.85,2.35&".
     * In-between mode uses the origin string the caller passes, and from-your-location sends no
     * origin at all.
     */
    override fun openGoogleMapsDirections(dest: String, mode: Mode, optionalOrigin: String?) {

        var originCoordinates= ""
        when (calculation) {
            Calculation.FromYourLocation -> {
                // let google figure it out.
            }
            Calculation.FromASpecificPlace -> {
                val localizedOrigin = hotel?.locationOrNull()
                if (localizedOrigin != null) {
                    originCoordinates = "origin=${localizedOrigin.latitude},${localizedOrigin.longitude}&"
                }
            }
            Calculation.InbetweenPlaces -> {
                originCoordinates = "origin=" + optionalOrigin + "&"
            }
        }
        // originCoordinates ends in & when set, so it slots in before destination; when it is
        // empty the URL goes straight from api=1& to destination.
        val uri = "https://www.google.com/maps/dir/?api=1&${originCoordinates}destination=$dest&travelmode=${mode.getGooglemode()}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        startActivity(intent)
    }

    /**
     * Called when the user changes the mode on a card. Storing the new mode and dropping only that
     * position's cached route makes the next calculateRoute for it miss the cache and fetch again
     * with the new mode, while every other position keeps its route.
     */
    override fun onChangeTravelMode(positionOfPrevCard: Int, mode: Mode) {
        modeCache[positionOfPrevCard] = mode
        cache.remove(positionOfPrevCard)

        // We must clear the cache, but we can and should re-render the polyline.
        clearAllVisiblePolylines()
        renderCurrentPolyline()

    }

    companion object {
        private const val PERMISSION_REQUEST_CODE = 12394
        private const val TAG = "ListMapFragment"
    }

    /**
     * Switching calculation invalidates every cached route and mode, since each was fetched from
     * an origin that depended on the old calculation. The adapter is rebuilt after a 200 ms delay
     * on a Timer thread, so both UI actions are posted back with runOnUiThread; if the fragment
     * has been detached by then, activity is null and neither runs.
     */
    override fun onChangeCalculation(calculation: Calculation) {
        // reset the cached routes and modes
        this.calculation = calculation
        cache.clear()
        modeCache.clear()

        // Timer("Delay", false) starts a non-daemon thread just for this one delayed task.
        Timer("Delay", false).schedule(object : TimerTask() {
            override fun run() {
                // The chosen calculation is saved through SaveCalculationRunnable before the pager
                // is rebuilt and scrolled back to the header.
                activity?.runOnUiThread(SaveCalculationRunnable(this@ListMapFragment, calculation))
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        mAdapter?.setup(list, getAllCards(), meta, hotel, isEditable())

                        // force the user back to the first part of the pager.
                        viewOfLayout.rv.smoothScrollToPosition(0)
                    }

                })

            }

        }, 200)
        Log.d(TAG, "The calculation mode was changed to ${calculation.name}")
    }

    /**
     * In from-your-location and in-between modes page 1 is the first place. For a specific place
     * it jumps to the hotel's page, its available-card index plus one for the header; a hotel not
     * among the available cards gives -1 + 1 = 0, the header.
     */
    override fun onTapGo() {
        when (calculation) {
            Calculation.FromYourLocation, Calculation.InbetweenPlaces -> {
                viewOfLayout.rv.smoothScrollToPosition(1)
            }
            Calculation.FromASpecificPlace -> {
                // Skip to hotel.
                val index = getAvailableCards().indexOfFirst { it._id == hotel?._id }
                viewOfLayout.rv.smoothScrollToPosition(index + 1)
            }
        }
    }

    /**
     * Turns a pager position into the selected pins. Outside in-between mode, page p shows
     * available card p - 1. In in-between mode odd pages are places and even pages are legs: page
     * 3 selects card 1, and page 4 selects the leg between cards 1 and 2 through leftOrdinal and
     * rightOrdinal. Selection is stored as orderNumber, which renderMarkers compares with each
     * pin's 1-based number.
     */
    override fun onSnapPositionChange(position: Int) {
        Log.d(TAG, "Snapped to $position")


        try {

            val totalPlacesCount = getAvailableCards().size + 1 // the +1 is for the header.
            when (calculation) {
                Calculation.InbetweenPlaces -> {
                    if (position % 2 == 1) {
                        val indexInBetween = (position + 1) / 2 - 1
                        if (indexInBetween >= 0 && indexInBetween < totalPlacesCount) {
                            ordinal = getAvailableCards()[indexInBetween].orderNumber
                        }
                    } else {
                        val indexLeft = position / 2 - 1
                        val indexRight = position / 2
                        if (indexLeft >= 0 && indexLeft < totalPlacesCount && indexRight >= 0 && indexRight < totalPlacesCount) {
                            leftOrdinal = getAvailableCards()[indexLeft].orderNumber
                            rightOrdinal = getAvailableCards()[indexRight].orderNumber
                        }
                    }
                }
                else -> {
                    if (position in 1 until totalPlacesCount) {
                        ordinal = getAvailableCards()[position - 1].orderNumber
                    }
                }
            }


        } catch (e: Exception) {
            // Lookup failures are only logged, so selectedPosition and the redraw below still go
            // ahead with the ordinals left from the previous snap.
            Log.e(TAG, e.message ?: "Unknown error")
        }

        this.selectedPosition = position

        // This should update the pins everywhere that was focused.
        setMapPadding()
        renderMarkers()

        // The header page clears routes and fits all pins; any other page draws the cached route
        // for its place or leg, if one has arrived yet.
        if (position == 0) {
            clearAllVisiblePolylines()
            zoomToShowAllPins()
        } else {
            renderCurrentPolyline()

            // Odd in-between pages are single places with no route, so the camera zooms onto the
            // place itself; page 5 gives (5 - 1) / 2 = 2, the third available card.
            if (calculation == Calculation.InbetweenPlaces && selectedPosition % 2 == 1) {
                val index = (selectedPosition - 1) / 2
                zoomToLatLng(getAvailableCards()[index].latlng())
            }
        }

        // Some UI stuff.
        val backtostart = viewOfLayout.findViewById<ImageButton>(R.id.backtostart)
        // The back-to-start button is hidden on the header and before the first snap.
        backtostart.visibility = if (position <= 0) View.GONE else View.VISIBLE

        val rv = viewOfLayout.findViewById<RecyclerView>(R.id.rv)
        val params = rv.layoutParams as ConstraintLayout.LayoutParams
        // The pager is taller on the header page. These dp heights go together with the bottom map
        // padding in setMapPadding, 380 dp on the header and 208 dp elsewhere.
        val height = if (position == 0) 405 else 185

        params.height = height.toPx(requireContext())

        // request relayout
        rv.requestLayout()

    }

    /**
     * Shows a dialog whose only button dismisses it; no directions are opened from here.
     */
    override fun onTapRestrictedLocationDirection() {
        val dialogView: View =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_restricted_location, null)
        val builder =
            AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setView(dialogView).create()
        builder.show()
        val btnGotIt: Button = dialogView.findViewById(R.id.btn_got_it)
        btnGotIt.setOnClickListener {
            builder.dismiss()
        }
    }


    /**
     * our map can hide beneath our card.
     */
    private fun setMapPadding() {
        // Top and bottom padding shift the map's centre and fit area above the card pager, so the
        // bottom value follows the pager height set in onSnapPositionChange; selectedPosition -1,
        // before the first snap, counts as the header.
        val top = 8.toPx(requireContext())

        val bottom = if (selectedPosition <= 0) 380.toPx(requireContext()) else 208.toPx(requireContext())
        mMap?.setPadding(0, top, 0, bottom)
    }

    override fun editListOrder() {
        // Passes getAllCards, so online cards are included here, unlike editHotel.
        navigateSafely(findNavController(), ListMapFragmentDirections.listMapToEditListOrder(list, getAllCards().toTypedArray()))
    }

    override fun editHotel() {
        // Hotel candidates come from getAvailableCards, so only offline cards can be picked.
        navigateSafely(findNavController(), ListMapFragmentDirections.listMapToEditHotel(list, hotel, getAvailableCards().toTypedArray()))
    }

    /**
     * First decides whether to say something at all depending on calculation type,
     * and then calculates the string to show.
     */
    override fun asTheCrowFlies(otherLocation: Location, otherLocationName: String): String {
        val distanceInKm: Float = when (calculation) {
            Calculation.FromYourLocation -> {
                // The origin is the location held by MainActivity, and the cast requires the
                // fragment to be hosted there; with no location yet the text is empty rather than
                // a guess.
                val localizedOrigin = (context as MainActivity).mLocation ?: return ""
                localizedOrigin.distanceTo(otherLocation).div(1000)
            }
            Calculation.InbetweenPlaces -> {
                return ""
            }
            Calculation.FromASpecificPlace -> {
                val localizedOrigin = hotel?.locationOrNull() ?: return ""
                // distanceTo returns metres; dividing by 1000 gives the km that formatDistance
                // expects.
                localizedOrigin.distanceTo(otherLocation).div(1000)
            }
        }

        return formatDistance(distanceInKm)
    }

    /**
     * Three ranges: above 10 km rounds to whole km (12.34 gives "12km"), above 1 km keeps one
     * decimal (3.46 gives "3.5km"), and 1 km or less turns into metres (0.42 gives "420m").
     * String.format without a locale uses the default one, so the decimal separator follows the
     * device.
     */
    private fun formatDistance(distanceInKm: Float): String {
        return if (distanceInKm > 10) String.format("%.0f", distanceInKm) + "km"
        else if (distanceInKm > 1) String.format("%.1f", distanceInKm) + "km"
        else {
            val distanceInM = distanceInKm * 1000
            String.format("%.0f", distanceInM) + "m"
        }
    }

    override fun asTheCrowFliesBetween(from: Location, to: Location): String {
        return formatDistance(from.distanceTo(to).div(1000))
    }

    /**
     * Picks a mode from the straight-line distance: over 1000 km flying, over 2 km driving,
     * otherwise walking, so 1.5 km gives walking and 2.5 km driving. Without a known origin it
     * falls back to walking, and in-between mode always returns NotApplicable.
     */
    override fun recommendedMode(otherLocation: Location): Mode {
        val kmDistance: Float = when (calculation) {
            Calculation.FromYourLocation -> {
                val localizedOrigin = (context as MainActivity).mLocation ?: return  Mode.Walking // default to walking?
                localizedOrigin.distanceTo(otherLocation).div(1000)
            }
            Calculation.InbetweenPlaces -> {
                // not used.
                return Mode.NotApplicable
            }
            Calculation.FromASpecificPlace -> {
                val localizedOrigin = hotel?.locationOrNull() ?: return Mode.Walking
                val kmDistance = localizedOrigin.distanceTo(otherLocation).div(1000)
                // A distance of exactly zero means the place sits at the hotel's coordinates, such
                // as the hotel card itself, which gets StartingLocation instead of a travel mode.
                if (kmDistance == 0f) {
                    return Mode.StartingLocation
                }
                kmDistance
            }
        }

        if (kmDistance > 1000) {
            return Mode.Flying // unlikely to happen
        }
        if (kmDistance > 2) {
            return Mode.Driving
        }

        return Mode.Walking
    }

    /**
     * Same thresholds as recommendedMode, but between two given points and independent of
     * calculation or any origin.
     */
    override fun recommendedModeBetween(from: Location, to: Location): Mode {
        // special method for the crow flies between two locations.

        val kmDistance = from.distanceTo(to).div(1000)
        if (kmDistance > 1000) {
            return Mode.Flying
        }

        if (kmDistance > 2) {
            return Mode.Driving
        }
        return Mode.Walking
    }

    /**
     * Builds a Post from the list's data for this card and opens it; a missing genre, date or
     * photo set falls back to WISHLIST, an empty string and an empty list.
     */
    override fun onTapCard(card: Card, scrollInList: Boolean) {
        Log.d(TAG, "onTapCard ${card.name}")

        val p = Post(
            _id = card._id,
            user = list.user,
            relatedCollection = list,
            relatedCard = card,
            writeup = list.writeupFor(card._id),
            genre = list.genresById?.get(card._id) ?: Genre.WISHLIST,
            date = meta.dates_by_id[card._id] ?: "",
            pictures = list.userPhotosById?.get(card._id) ?: listOf(),
        )

        navigateSafely(findNavController(), ListMapFragmentDirections.listMapToPost(post=p))
    }

    /**
     * Until this runs mMap is null, so every earlier drawing call in this class does nothing.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        // Now that map has loaded, let's order google maps!
        mMap = googleMap
        setMapPadding()
        enableLocationUI()

        // Pins carry their 1-based number as tag. A tap is mapped to a page by finding the
        // available card with that orderNumber: outside in-between mode the page is index + 1, in
        // in-between mode the odd place page 2 * (index + 1) - 1, so index 2 gives page 5.
        // Returning true consumes the tap, so the map skips its default marker handling.
        mMap?.setOnMarkerClickListener { marker ->
            val clickedPinTag = marker.tag
            val clickedPinByOrdinal = clickedPinTag as? Int
            if (clickedPinByOrdinal != null) {
                // we don't know the index from the ordinal for sure :(
                // after an edit it is likely to be off, so check.
                var index = -1
                var candidateIndex = 0
                for (card in getAvailableCards()) {
                    if (card.orderNumber == clickedPinByOrdinal) {
                        index = candidateIndex
                        break
                    }
                    candidateIndex++

                }
                val position = index + 1
                Log.i(TAG, "Tapped marker with tag $clickedPinByOrdinal and with position: $position")
                if (calculation == Calculation.InbetweenPlaces) {
                    viewOfLayout.rv.smoothScrollToPosition(2*(position) - 1)
                } else {
                    // If no card matches, index stays -1 and maxOf keeps the scroll at page 1
                    // instead of the header.
                    viewOfLayout.rv.smoothScrollToPosition(maxOf(1, position))
                }
            }
            return@setOnMarkerClickListener true
        }

        val ctx = context

        if (ctx != null) {
            val icon = IconGenerator(ctx)
            val tvBackground =
                ContextCompat.getDrawable(ctx, R.drawable.listmappin)
            icon.setBackground(tvBackground)
            icon.setTextAppearance(R.style.Bold16_White)

            val activeIcon = IconGenerator(ctx)
            val activeTvBackground =
                ContextCompat.getDrawable(ctx, R.drawable.listmappin_active)
            activeIcon.setBackground(activeTvBackground)
            activeIcon.setTextAppearance(R.style.Bold16_White)
        }


        (activity as MainActivityListener).updateTitle(list.title)

        // Coordinates are stored longitude first and latitude last, so firstOrNull is the
        // longitude; a card without coordinates adds 0.0, 0.0 to the bounds.
        val builder = LatLngBounds.Builder()
        for (card in getAvailableCards()) {
            // Get the LatLng for the location
            val lng = card.location?.coordinates?.firstOrNull() ?: 0.0
            val lat = card.location?.coordinates?.lastOrNull() ?: 0.0
            builder.include(LatLng( lat, lng))
        }
        // build() throws on an empty builder, so it is only called with at least one available card.
        if (getAvailableCards().isNotEmpty()) {
            mOriginalBounds = builder.build()
        }

        // With no available cards mOriginalBounds stays null and this call does nothing.
        zoomToShowAllPins()
    }

    /**
     * Only with coarse location granted: turns on the location dot and the built-in location
     * button, then hides that button and shows the custom recenter button, whose clicks are
     * forwarded to it. If the built-in button is not found, the recenter button is hidden too.
     */
    private fun enableLocationUI() {
        // Check if permissions are granted, if so, enable the my location layer
        if (ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION )
            == PackageManager.PERMISSION_GRANTED) {
            mMap?.isMyLocationEnabled = true
            mMap?.uiSettings?.isMyLocationButtonEnabled = true

            val mf = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            val locationButton = mf.getLocationButtonFromSupportMapFragment()
            val floatingBtn = viewOfLayout.iv_recenter_list_frag
            if (locationButton != null) {
                floatingBtn.visibility = View.VISIBLE
            } else {
                floatingBtn.visibility = View.GONE
            }
            if (locationButton != null) {
                this.locationButton = locationButton
                locationButton.visibility = View.GONE
            }

            return
        }
    }

    /**
     * The first call jumps without animation and later calls animate; the padding keeps pins 48 dp
     * inside the padded map area. Markers are redrawn only when bounds exist.
     */
    private fun zoomToShowAllPins() {
        val bounds = mOriginalBounds
        if (bounds != null) {
            // Set the number of pixels the map should pan and zoom by
            val padding = 48.toPx(requireContext())
            if (firstCameraMotion) {
                mMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bounds,
                        padding
                    )
                )
                firstCameraMotion = false
            } else {
                mMap?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bounds,
                        padding
                    )
                )
            }

            renderMarkers()
        }
    }

    /**
     * Zoom 16 shows the streets around a single place; a null target is ignored.
     */
    private fun zoomToLatLng(latlng: LatLng?) {
        if (latlng == null) {
            return
        }

        mMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                latlng,
                16f
            )
        )

    }

    private fun showGenericError(error: Throwable?) {
        Toast.makeText(context, error?.localizedMessage, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        // Disposing the pending direction requests keeps their callbacks from touching the
        // fragment after it is destroyed.
        calls.clear()
        super.onDestroy()
    }

    private lateinit var viewOfLayout: View
    /**
     * Lives on the fragment and is created only when null, so it survives view recreation and is
     * set up again in each onCreateView.
     */
    internal var mAdapter: ListMapBottomCardsAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null

    private var mMap: GoogleMap? = null

        // to auto-fit.
    private var mOriginalBounds: LatLngBounds? = null

    lateinit var list: LemiList
    private lateinit var meta: ListMeta
    /**
     * Id of a card to open on, taken from the navigation arguments; when set it also forces the
     * from-your-location calculation.
     */
    private var card: String? = null
    /**
     * Set in onCreateView before the adapter is built; it must be set before any callback reads
     * it.
     */
    private lateinit var  calculation: Calculation

    /**
     * Holds in-flight direction requests so that onDestroy can dispose them together.
     */
    private val calls = CompositeDisposable()


    private var snapHelper: PagerSnapHelper? = null
    /**
     * -1 until the first snap; 0 is the header page.
     */
    private var selectedPosition: Int = -1

    /**
     * Activity-scoped, so another destination in the same activity can leave reordered cards here;
     * onCreateView applies them once and clears them.
     */
    private val modelReorder: ListReorderedModel by lazy {
        ViewModelProvider(requireActivity()).get(
            ListReorderedModel::class.java
        )
    }
    /**
     * Activity-scoped like modelReorder; a hotel left here is read and cleared in onCreateView.
     */
    private val modelHotel: HotelModel by lazy {
        ViewModelProvider(requireActivity()).get(
            HotelModel::class.java
        )
    }

    // cached distances for each cache dependent on hotel and calculation mode.
    private var cache = mutableMapOf<Int, DirectionResults>()

    // cache travel modes
    private var modeCache = mutableMapOf<Int, Mode>()

    /**
     * Origin for the specific-place calculation, chosen in onCreateView; onTapGo finds it among
     * available cards by id.
     */
    private var hotel: Card? = null
    /**
     * Reads arguments, picks calculation and hotel, applies any pending reorder, then sets up the
     * adapter. The reorder step must come before mAdapter.setup, or the pager would show the old
     * order.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val args = arguments ?: Bundle()
        list = ListMapFragmentArgs.fromBundle(args).list
        meta = ListMapFragmentArgs.fromBundle(args).meta
        card = ListMapFragmentArgs.fromBundle(args).cardId
        Log.d(TAG, "Seeking bundle $card")
        FindsAnalytics.logEvent("list_view_map")
        FindsAnalytics.logEvent("listmap")

        // Asks for both location permissions when coarse is missing, otherwise starts the location
        // client straight away; the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSION_REQUEST_CODE
            )
        } else {
            enableMyLocation()
        }
        // ---  this overrules the default.
        calculation =
            if (card != null) {
                Calculation.FromYourLocation
            } else {
            // The stored preference is an index into Calculation.values(), so reordering the enum
            // constants would change what saved values mean.
            Calculation.values()[ListMapPrefs.getCalculation(requireContext(), list._id)]}


        viewOfLayout  = inflater.inflate(R.layout.fragment_list_map, container, false)
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.map) as? SupportMapFragment
        // getMapAsync calls onMapReady later; without the child map fragment only a warning is
        // logged and no map work happens.
        mapFragment?.getMapAsync(this) ?: run {
            Log.w(TAG, "Cant start map")
        }

        if (mAdapter == null) {
            mAdapter = ListMapBottomCardsAdapter(this,
                context = requireContext(),
                calculation = calculation,
                onTapUser = {_, username ->
                                when (Auth.isMe(App.context, username)) {
                                    Identity.NOT_ME -> {
                                        navigateSafely(
                                            findNavController(),
                                            ListMapFragmentDirections.listMapToUser(username)
                                        )
                                    }
                                    Identity.IS_ME -> {
                                        navigateSafely(
                                            findNavController(),
                                            ListMapFragmentDirections.listMapToProfile(
                                                isUniversalPersonal = false
                                            )
                                        )
                                    }
                                    Identity.IS_ME_PERSONAL -> {
                                        navigateSafely(
                                            findNavController(),
                                            ListMapFragmentDirections.listMapToProfile(
                                                isUniversalPersonal = true
                                            )
                                        )
                                    }
                                }

                },
                onTapLink = {url ->
                    navigateSafely(findNavController(), ListMapFragmentDirections.listMapToWeb(url))
                }, onTapMobile = { phoneNumber ->
                    openDialer(context, phoneNumber)
                },
                onTapEmail = { email ->
                    sendEmail(context, email)
                }

            )
        }

        viewOfLayout.rv.let {
            it.adapter = mAdapter
        }
        mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mLayoutManager?.isAutoMeasureEnabled = false // keep the height of the recyclerview consistent.
        viewOfLayout.rv.layoutManager = mLayoutManager
        snapHelper = PagerSnapHelper()
        snapHelper?.attachToRecyclerView(viewOfLayout.rv)
        // Reports a position only once scrolling settles, so onSnapPositionChange runs once per
        // swipe rather than during the fling.
        val snapListener = SnapOnScrollListener(snapHelper!!, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE, this)
        viewOfLayout.rv.addOnScrollListener(snapListener)

        // hotel stuff
        val savedHotelId = ListMapPrefs.getSelectedHotel(requireContext(), list._id)
        // Fallback order: the hotel id saved for this list, then a hotel left in the shared model,
        // then the first available card whose primary or secondary category top is "Sleep", then
        // the first available card. The saved id is looked up among all cards, online ones
        // included.
        hotel =  getCachedHotelById(savedHotelId)?: modelHotel.hotel ?: getAvailableCards().firstOrNull { it.category?.top == "Sleep" || it.categorySecondary?.top == "Sleep" } ?: getAvailableCards().firstOrNull()

        // A hotel in the shared model is consumed here and cached routes are dropped, because they
        // were measured from the previous hotel.
        if (modelHotel.hotel != null) {
            modelHotel.clear()
            cache.clear()
            modeCache.clear()
        }


        // --- re-order stuff.
        if (modelReorder.cards != null) {
            // Reordered cards replace the list's cards once and are cleared from the shared model,
            // so coming back later does not apply them again.
            list.cards = modelReorder.cards
            modelReorder.clear()
        }

        mAdapter?.setup(list, getAllCards(), meta, hotel, isEditable())

        viewOfLayout.backtostart.visibility = View.GONE
        viewOfLayout.backtostart.setOnClickListener {
            viewOfLayout.rv.smoothScrollToPosition(0)
        }

        // Without permission the tap asks for it; with permission it clicks the hidden built-in
        // location button kept by enableLocationUI, which is null if that button was never found.
        viewOfLayout.iv_recenter_list_frag.setOnClickListener {
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                    PERMISSION_REQUEST_CODE
                )
            } else{
                locationButton?.performClick()
            }

        }

        // Online place Viewing Board
        val onlineCards = getOnlineCards()
        // Online cards have no pins, so their count is shown as text. The popup starts open, and
        // the label and popup swap visibility when either is tapped.
        if (onlineCards.isNotEmpty()) {
            viewOfLayout.tv_online_places.text = resources.getQuantityString(
                R.plurals.online_places,
                onlineCards.size,
                onlineCards.size
            )
            viewOfLayout.popup_text.text = resources.getQuantityString(
                R.plurals.online_places_pop_up,
                onlineCards.size,
                onlineCards.size
            )
            viewOfLayout.view_pop_up.visibility = View.VISIBLE
            viewOfLayout.tv_online_places.setOnClickListener {
                viewOfLayout.tv_online_places.visibility = View.GONE
                viewOfLayout.view_pop_up.visibility = View.VISIBLE
            }
            viewOfLayout.iv_close_pop_up.setOnClickListener {
                viewOfLayout.tv_online_places.visibility = View.VISIBLE
                viewOfLayout.view_pop_up.visibility = View.GONE
            }

        }


        // Scrolls to the requested card's page, its available-card index plus one; a card that is
        // not found gives index -1 and scrolls to the header.
        if (card != null) {
            Log.d(TAG, "Seeking $card from ${getAvailableCards().size}")
            var index = -1
            var candidateIndex = 0
            for (card in getAvailableCards()) {
                if (card._id == this.card) {
                    index = candidateIndex
                    break
                }
                candidateIndex++
            }
            Log.d(TAG, "Found at $index")
            viewOfLayout.rv.smoothScrollToPosition(index + 1)
        }
        return viewOfLayout
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Either location permission being granted counts as success.
            if (grantResults.isNotEmpty() && grantResults.any { result -> result == PackageManager.PERMISSION_GRANTED }){
                FindsAnalytics.logEvent("location_permission_yes")
                enableMyLocation()
            }else{
                FindsAnalytics.logEvent("location_permission_no")
            }
        }
    }

    /**
     * Only logs the last known location; the location used for distances and routes is
     * MainActivity.mLocation.
     */
    private fun enableMyLocation() {
        activity?.let {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)

            // Get the last known location
            fusedLocationClient?.lastLocation
                ?.addOnSuccessListener(OnSuccessListener { location ->
                    Log.e("location--",location?.latitude.toString())
                })
        }
    }


    /**
     * This will clear all polylines and render a new one.
     * It's basic OPs but needed in more than one place.
     */
    private fun renderCurrentPolyline() {
        // pinWeWantDataFor is the cache key for the current page. Outside in-between mode it is
        // page - 1. In in-between mode odd pages are places with no route (-1), and even page p
        // uses (p - 1) / 2, so page 4 gives 1, the leg from card 1 to card 2, matching indexLeft
        // in onSnapPositionChange.
        Log.d(TAG, "renderCurrentPolyline $selectedPosition")
        val pinWeWantDataFor = when (calculation) {
            Calculation.InbetweenPlaces -> {
                if (selectedPosition % 2 == 1) {
                    -1
                } else {
                    (selectedPosition-1)/2
                }
            }
            else -> {
                selectedPosition-1
            }
        }


        clearAllVisiblePolylines() // don't render if not used.
        if (pinWeWantDataFor >= 0) {
            Log.d(TAG, "renderCurrentPolyline - adjusted @ $selectedPosition")
            val distances = cache[pinWeWantDataFor]
            if (distances == null) {
                Log.d(TAG, "nothing to render for $selectedPosition")
            } else {
                Log.d(TAG, "rendering a cached polyline for $selectedPosition")
            }
            distances?.routes
                ?.firstOrNull()?.overview_polyline
                ?.points
                ?.let {
                    // Walking routes are drawn dotted; the mode stored in modeCache for this key
                    // decides the style.
                    renderPolyline(it, isOnFoot = (modeCache[pinWeWantDataFor] == Mode.Walking))

                }
        }  else {
            Log.d(TAG, "nothing to render for this snap")
        }
    }
    /**
     * This is expensive, recommend cache results for serial use.
     *
     * This background rendering happens even if the user changed the calculation option,
     * which means we need a check in the callback
     */
    override fun calculateRoute(position:Int, 
        origin: String?,
        dest: String,
        mode: Mode,
        callback: (secsText: String?) -> Unit
    ) {

        Log.d(TAG, "Requested CD for $position")

        val currentLocation = (context as MainActivity).mLocation
        Log.e("latitude--",currentLocation?.latitude.toString())

        // An explicit origin wins. Otherwise it comes from the calculation: the device location
        // from MainActivity, or the hotel's longitude-first pair turned into "lat,lng", so [2.35,
        // 48.85] becomes "48.85,2.35". In-between mode has no fallback origin.
        var startText: String? = origin
        if (startText == null) {
            startText = when (calculation) {
                Calculation.FromYourLocation -> {
                    val localizedOrigin = (context as MainActivity).mLocation
                    localizedOrigin?.let {
                        it.latitude.toString() + ","+ it.longitude.toString()
                    }
                }
                Calculation.InbetweenPlaces -> {
                    null
                }
                Calculation.FromASpecificPlace -> {
                    val localizedOrigin: GeoLocation? = hotel?.location
                    localizedOrigin?.coordinates?.let { coordinates ->
                        coordinates[1].toString() + ","+ coordinates[0].toString()
                    }
                }
            }
        }
        // With no origin the user sees an error and the callback gets null, so no duration is
        // shown.
        if (startText == null) {
            showGenericError(Error("Cannot get current location"))
            callback(null)
            return
        }
        // Results are keyed by position alone, so anything that changes what a position means must
        // clear the cache, as onChangeCalculation and onChangeTravelMode do.
        val distances =  cache[position]

        if (distances == null) {
            Log.d(TAG, "Missed cache for $position")

            // Should we cancel early if token is missing?
            val token = Auth.getToken(context) ?: run {
                callback(null)
                return
            }
            // Captured so that a response for an earlier calculation is dropped instead of being
            // stored under a key that now means something else.
            val requestCalculation = calculation
            // Runs on the io scheduler and delivers on the main thread, so caching, the callback
            // and drawing all happen on the UI thread.
            calls.add(ApiManager.getDirections(token, startText, dest, mode.getGooglemode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (calculation != requestCalculation) {
                            return@subscribe
                        }
                        cache[position] = it
                        modeCache[position] = mode
                        handleCalculateDistanceResult(it, callback)

                        // Let's draw the polyline if we have one.
                        val pinWeWantDataFor = when (calculation) {
                            Calculation.InbetweenPlaces -> {
                                if (selectedPosition % 2 == 1) -1 else (selectedPosition - 1) / 2
                            }

                            else -> {
                                selectedPosition - 1
                            }
                        }

                        if (position == pinWeWantDataFor) {
                            renderCurrentPolyline()
                        }
                    },
                    { error -> 
                        showGenericError(error)
                        // On failure nothing is cached, so the next request for this position
                        // tries the network again.
                        callback(null)
                    })
            )

        } else {
            Log.d(TAG, "Hit cache for $position")
            handleCalculateDistanceResult(distances, callback)
        }
    }

    /**
     * Shortens the duration text of the first leg of the first route. Plurals are replaced before
     * singulars, otherwise "2 hours" would become "2hs"; "1 hour 5 mins" becomes "1h 5m". With no
     * route or leg the callback gets null.
     */
    private fun handleCalculateDistanceResult( dr: DirectionResults,
                                               callback: (secsText: String?) -> Unit) {
        val durationStr = dr.routes.firstOrNull()?.legs?.firstOrNull()?.duration?.text
            ?.replace(" hours","h")
            ?.replace(" hour","h")
            ?.replace(" mins","m")
            ?.replace(" min","m")
            ?.replace(" days","d")
            ?.replace(" day","d")
        callback(durationStr)
    }

    /**
     * Polylines now on the map; cleared before each new one so routes never stack.
     */
    private var visiblePolylines = mutableListOf<Polyline>()

    /**
     * Markers from the last renderMarkers call; all are removed before each redraw.
     */
    private var markers = mutableListOf<Marker>()

    /**
     * Decodes an encoded polyline into points and draws it 5 dp wide in the primary colour, dotted
     * with gaps of the stroke width when on foot and solid otherwise. The camera then animates to
     * fit the whole path with 48 dp padding.
     */
    private fun renderPolyline(polyline: String, isOnFoot: Boolean) {
        Log.d(TAG, "renderPolyline")

        clearAllVisiblePolylines() // don't stack on top of each other.

        val polylineDecoded = PolyUtil.decode(polyline)

        val strokeWidth = 5.toPx(requireContext()).toFloat()
        val pattern: List<PatternItem>? = if (isOnFoot) {
            listOf(Dot(), Gap(strokeWidth))
        } else null

        val polylineMaker =  mMap?.addPolyline(
            PolylineOptions()
                .width(strokeWidth)
                .pattern(pattern)
                .color(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorPrimary
                    )
                )
                .geodesic(true))
        if (polylineMaker != null) {
            visiblePolylines.add(polylineMaker)
            polylineMaker.points = polylineDecoded
            Log.d(TAG, "Polyline added :)");
        } else {
            Log.d(TAG, "Polyline was null :(");
        }

        // Then zoom
        val builder = LatLngBounds.Builder()
        for (latLng in polylineDecoded) {
            builder.include(latLng)
        }
        val bounds = builder.build()
        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 48.toPx(requireContext()))
        mMap?.animateCamera(cu)


    }

    private fun clearAllVisiblePolylines() {
        // The predicate removes each line from the map and returns true, so the line also leaves
        // the list.
        visiblePolylines.removeAll {
            it.remove()
            true
        }
    }

    /**
     * Redraws every pin from scratch. Numbers count over getAllCards from 1, and online cards
     * still advance the count without getting a pin, so each number keeps the card's place in the
     * full list. A pin is selected when its number equals ordinal, or, on in-between leg pages,
     * leftOrdinal or rightOrdinal.
     */
    private fun renderMarkers() {

        markers.removeAll {
            it.remove()
            true
        }
        var index = 1 // Caution: *1* AND NOT ZERO. We will use ordinal for display.
        for (card in getAllCards()) {

            // Get the LatLng for the location and update
            // the location variable
            if (!card.online) {
                val lng = card.location?.coordinates?.firstOrNull() ?: 0.0
                val lat = card.location?.coordinates?.lastOrNull() ?: 0.0


                val location = LatLng(lat, lng)
                val isSelected = when (calculation) {
                    Calculation.InbetweenPlaces -> {
                        if (selectedPosition % 2 == 1) {
                            ordinal == index
                        } else {
                            index == leftOrdinal || index == rightOrdinal
                        }
                    }
                    else -> {
                        ordinal == index
                    }
                }

                val icon: IconGenerator = IconGenerator(context)
                icon.setBackground(null) // reset
                val markerView: View = layoutInflater.inflate(R.layout.marker, null)
                icon.setContentView(markerView)
                val marker = markerView.findViewById<View>(R.id.ivMarker)
                val ordinalCaption = markerView.findViewById<TextView>(R.id.tvMarker)


                val context = context

                // Permanently closed places get their own active or inactive icon, and unlike open
                // selected pins they do not move the camera.
                if (card.hasClosedPermanently()) {
                    if (isSelected) {
                        marker.background =
                            context?.let{ ContextCompat.getDrawable(it, R.drawable.closed_active)}
                    } else {
                        marker.background =
                            context?.let{ContextCompat.getDrawable(it, R.drawable.closed_inactive)}
                    }
                } else if (isSelected) {
                    marker.background =
                        context?.let{context -> ContextCompat.getDrawable(context, R.drawable.listmappin_active)}
                    // Panning to the selected open pin keeps the current zoom level.
                    mMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
                } else {
                    marker.background =
                        context?.let{ContextCompat.getDrawable(it, R.drawable.listmappin)}
                }
                ordinalCaption.text = index.toString()

                val descriptor = BitmapDescriptorFactory.fromBitmap(icon.makeIcon());

                val markerMaker = mMap?.addMarker(
                    MarkerOptions().position(location).title(card.name)
                    .icon(descriptor)
                    .anchor(0.5f ,0.5f)
                    .zIndex(if (isSelected) {
                        index + 1000f

                    } else {
                        index.toFloat()
                    }
                    )
                )

                // The tag is the pin number, which the marker click listener matches against
                // orderNumber.
                markerMaker?.tag = index
                if (markerMaker != null) {
                    markers.add(markerMaker)
                }
            }
            index++

        }
    }

    /**
     * True until zoomToShowAllPins first moves the camera.
     */
    private var firstCameraMotion = true


    /**
     * orderNumber of the selected place, or -1 for none; leftOrdinal and rightOrdinal hold the two
     * ends of a selected leg in in-between mode.
     */
    private var ordinal:Int = -1
    private var leftOrdinal:Int = -1
    private var rightOrdinal:Int = -1

    /**
     * Editors see every card, everyone else only cards with a date in meta.dates_by_id.
     * getAvailableCards and getOnlineCards apply the same rule and then split on online, so
     * together they make up getAllCards.
     */
    private fun getAllCards():List<Card> {
        val isEditable = isEditable()

        return if (isEditable) {
            list.cardsOrEmpty
        } else {
            list.cardsOrEmpty.filter { meta.dates_by_id[it._id] != null }
        }
    }
    private fun getAvailableCards():List<Card> {
        val isEditable = isEditable()

        return if (isEditable) {
           list.cardsOrEmpty.filter { !it.online }
        } else {
            list.cardsOrEmpty.filter { meta.dates_by_id[it._id] != null && !it.online }
        }
    }

    private fun getOnlineCards():List<Card> {
        val isEditable = isEditable()

        return if (isEditable) {
            list.cardsOrEmpty.filter { it.online }
        } else {
            list.cardsOrEmpty.filter { meta.dates_by_id[it._id] != null && it.online }
        }
    }

    private fun getCachedHotelById(id:String?):Card? {
        // Searches all of the list's cards, not only the available ones.
        return list.cardsOrEmpty.firstOrNull { it._id == id }
    }

    /**
     * Whether the signed-in user is the owner or a collaborator of the list.
     */
    private fun isEditable():Boolean {
        // With no signed-in user this is false.
        val user = Auth.user(context) ?: return false
        return list.usersAndCollaborators.any { it._id == user._id }
    }

    /**
     * The map's built-in location button, hidden by enableLocationUI and clicked through the
     * recenter button.
     */
    private var locationButton: ImageView? = null
}
