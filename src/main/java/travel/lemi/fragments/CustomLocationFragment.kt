/*
 * Shows a map for picking a place's location, turns wherever the camera comes to rest into an
 * address plus latitude and longitude labels, and submits that place to the server. onCreateView
 * reads the navigation arguments, asks for location permission or reads the last known location,
 * and calls fetchLocation. fetchLocation sets currentLocation (or a fixed fallback point), builds
 * the camera-idle listener and requests the map. onMapReady then attaches that listener and
 * centres the camera on either the geocoded search address or currentLocation. Each camera stop
 * that resolves to an address fills the labels, and addPlace later reads those labels back;
 * geocoding and network subscriptions share one CompositeDisposable that is cleared with the view.
 */
package travel.lemi.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.LemiList
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

/**
 * Implements OnMapReadyCallback so fetchLocation can pass this fragment to getMapAsync.
 */
class CustomLocationFragment : Fragment(), OnMapReadyCallback {
  companion object {
    private const val TAG = "CustomLocationFragment"
    /**
     * onRequestPermissionsResult only acts on results that carry this code.
     */
    private const val PERMISSION_REQUEST_CODE = 12394
  }

  /**
   * Assigned only in onCreateView and used by click handlers and addPlace to look up views.
   */
  private lateinit var viewOfLayout: View

  /**
   * Set only in onMapReady, so it stays null until the map has been delivered.
   */
  private var mMap: GoogleMap? = null
  var fusedLocationProviderClient: FusedLocationProviderClient? = null
  /**
   * onMapReady reads this with !!, which holds because fetchLocation always assigns it before
   * calling getMapAsync.
   */
  var currentLocation: Location? = null
  /**
   * onMapReady attaches whatever this holds at that moment, so configureCameraIdle must have built
   * it first.
   */
  private var onCameraIdleListener: OnCameraIdleListener? = null

  /**
   * A second client, created in enableMyLocation from the activity; fetchLocation uses
   * fusedLocationProviderClient instead.
   */
  private var fusedLocationClient: FusedLocationProviderClient? = null

  var placeName: String? = null
  var address: String? = null
  /**
   * Reverse-geocoded address of the device or fallback location, passed to the bottom sheet as the
   * old address.
   */
  var newAddress: String? = null
  var isSearch: Boolean = false
  /**
   * In search mode, false means the next camera stop only re-arms the edited-address sheet instead
   * of opening it.
   */
  var isBottomOpen: Boolean = true
  var isSelectPlace: Boolean = true
  var postGenre: String? = null
  var isCustomCard = false
  var list: LemiList? = null

  /**
   * Holds the geocoding and addPlace subscriptions.
   */
  private val calls = CompositeDisposable()

  override fun onDestroyView() {
    // Disposes pending subscriptions so their callbacks, which dereference view!!, do not run
    // after the view is gone.
    calls.clear()
    super.onDestroyView()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    viewOfLayout = inflater.inflate(R.layout.fragment_custom_location, container, false)
    // Starts closed, so in search mode the first camera stop only re-arms the sheet.
    isBottomOpen = false
    val args = arguments ?: Bundle()
    placeName = CustomLocationFragmentArgs.fromBundle(args).placeName.toString()
    address = CustomLocationFragmentArgs.fromBundle(args).address.toString()
    isSearch = CustomLocationFragmentArgs.fromBundle(args).isSearch
    isSelectPlace = CustomLocationFragmentArgs.fromBundle(args).isSelectPlace
    postGenre = CustomLocationFragmentArgs.fromBundle(args).postGenre
    isCustomCard = CustomLocationFragmentArgs.fromBundle(args).isCustomCard
    list = CustomLocationFragmentArgs.fromBundle(args).list

    // Only coarse permission is checked. If it is missing, both permissions are requested and the
    // flow continues in onRequestPermissionsResult; otherwise the last location is read right
    // away.
    if (ActivityCompat.checkSelfPermission(
        requireContext(),
        Manifest.permission.ACCESS_COARSE_LOCATION
      ) !=
      PackageManager.PERMISSION_GRANTED
    ) {
      requestPermissions(
        arrayOf(
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION
        ),
        PERMISSION_REQUEST_CODE
      )
    } else {
      enableMyLocation()
    }
    viewOfLayout.findViewById<TextView>(R.id.tv_name).text = placeName

    // The client must exist before fetchLocation runs, because fetchLocation reaches it through a
    // safe call and would do nothing while it is null.
    fusedLocationProviderClient =
      LocationServices.getFusedLocationProviderClient(requireContext())

    fetchLocation()

    // Recentering repeats the whole lookup, including another getMapAsync, so onMapReady positions
    // the camera again.
    viewOfLayout.findViewById<ImageView>(R.id.iv_recenter).setOnClickListener {
      fetchLocation()
    }

    viewOfLayout.findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
      // Sends the address currently shown on screen, not the navigation argument, to the search
      // screen.
      navigateSafely(
        findNavController(),
        CustomLocationFragmentDirections.customLocationToCustomLocationSearch(
          view!!.findViewById<TextView>(R.id.tv_address).text.toString(),
          placeName,
          isSelectPlace,
          postGenre
        )
      )
    }

    viewOfLayout.findViewById<Button>(R.id.btn_add_place).setOnClickListener {
      addPlace(placeName)
    }

    return viewOfLayout
  }

  private fun addPlace(
    placeName: String?
  ) {
    val progress = viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner)
    progress.visibility = View.VISIBLE

    // Every early exit hides the spinner that was just shown.
    if (!isConnected(requireContext())) {
      progress.visibility = View.GONE
      Toast.makeText(
        context,
        resources.getString(R.string.error_no_internet),
        Toast.LENGTH_LONG
      ).show()
    } else {
      // Without a token, no request is made.
      val authToken = Auth.getToken(requireContext()) ?: run {
        progress.visibility = View.GONE
        return
      }
      placeName?.let {
        // The location goes out as the longitude label text, a comma, then the latitude label text
        // (for example 45.6789,12.3457), exactly as configureCameraIdle formatted them.
        calls.add(
          ApiManager.addPlace(
            authToken,
            placeName,
            view!!.findViewById<TextView>(R.id.tv_address).text.toString(),
            view!!.findViewById<TextView>(R.id.tv_longitude).text.toString() +
                "," + view!!.findViewById<TextView>(R.id.tv_latitude).text.toString()
          )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ card ->
              viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
              // When a place is being selected for a post, this opens post details with the
              // returned card. Otherwise it opens the card's post screen unless this is a custom
              // card, in which case only the spinner is hidden.
              if (isSelectPlace) {
                navigateSafely(
                  this.findNavController(),
                  CustomLocationFragmentDirections.customLocationToCreatePostDetails(
                    null, this.postGenre, card, false, null, false, false, false, false
                  )
                )
              } else if (!isCustomCard) {
                navigateSafely(
                  this.findNavController(),
                  CustomLocationFragmentDirections.customLocationToPost(
                    null, card, null, true, false, true
                  )
                )
              }
            }, {
              // On failure the user stays on this screen.
              ExceptionUtil.handleError(it)
              viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
            })
        )
      }
    }
  }

  private fun fetchLocation() {
    // A null last location takes the fallback branch.
    fusedLocationProviderClient?.lastLocation?.addOnSuccessListener { location: Location? ->
      if (location != null) {
        currentLocation = location
        val supportMapFragment = childFragmentManager.findFragmentById(R.id.map) as?
            SupportMapFragment
        if (supportMapFragment != null) {
          supportMapFragment.getMapAsync(this)
        } else {
          Log.w(TAG, "Cant start map")
        }
        // Built in the same callback that requests the map, so the listener is ready for
        // onMapReady to attach.
        configureCameraIdle()
      } else {
        // Fixed fallback point used when no last location is available.
        currentLocation = Location("default").apply {
          latitude = 22.3964
          longitude = 114.1095
        }
        val supportMapFragment = childFragmentManager.findFragmentById(R.id.map)
            as? SupportMapFragment
        if (supportMapFragment != null) {
          supportMapFragment.getMapAsync(this)
        } else {
          Log.w(TAG, "Cant start map")
        }
        configureCameraIdle()
        // Only this fallback branch fills newAddress here; for a real location that is left to
        // enableMyLocation.
        val geocoder = Geocoder(requireContext())
          try {
            val addresses = geocoder.getFromLocation(
              currentLocation!!.latitude,
              currentLocation!!.longitude, 1
            ) // 1 is the maximum number of results
            // Only the first address line of the first result is kept. A null or empty list leaves
            // newAddress unchanged.
            if (addresses != null) {
              if (addresses.size > 0) {
                val fetchedAddress: String = addresses[0].getAddressLine(0)
                newAddress = fetchedAddress
              }
            }
          } catch (e: IOException) {
            e.printStackTrace()
          }
      }
    }
  }

  /**
   * Reads the last location through a client bound to the activity and reverse-geocodes it into
   * newAddress. Nothing happens if the fragment is detached.
   */
  private fun enableMyLocation() {
    activity?.let {
      fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)

      fusedLocationClient?.lastLocation?.addOnSuccessListener { location ->
        currentLocation = location ?: currentLocation
        location?.let {
          val geocoder = Geocoder(requireContext())
          try {
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            if (addresses != null) {
              if (addresses.size > 0) {
                val fetchedAddress: String = addresses[0].getAddressLine(0)
                newAddress = fetchedAddress
              }
            }
          } catch (e: IOException) {
            e.printStackTrace()
          }
        }
      }
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    when (requestCode) {
      PERMISSION_REQUEST_CODE -> {
        // Any granted entry counts, so coarse access alone is enough. An empty result is logged as
        // a refusal.
        if (grantResults.isNotEmpty() && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
          FindsAnalytics.logEvent("location_permission_yes")
          enableMyLocation()
          fetchLocation()
        } else {
          FindsAnalytics.logEvent("location_permission_no")
        }
      }
    }
  }

  /**
   * Relies on currentLocation having been set by fetchLocation before it called getMapAsync.
   */
  override fun onMapReady(googleMap: GoogleMap) {
    mMap = googleMap
    googleMap.setOnCameraIdleListener(onCameraIdleListener)

    var latLng = LatLng(22.3964, 114.1095)
    // In search mode, a searched address that geocodes is shown and used as the centre. Otherwise
    // the centre is currentLocation, and the unresolved address text is still displayed.
    if (isSearch) {
      if (getLocationFromAddress(address) != null) {
        val latLngFromAddress = getLocationFromAddress(address)
        if (latLngFromAddress != null) {
          view!!.findViewById<TextView>(R.id.tv_address).text = address
          latLng = latLngFromAddress
        }
      } else {
        latLng = LatLng(currentLocation!!.latitude, currentLocation!!.longitude)
        view!!.findViewById<TextView>(R.id.tv_address).text = address
      }
    } else {
      latLng = LatLng(currentLocation!!.latitude, currentLocation!!.longitude)
    }
    // Jumps to the point first, then animates to zoom level 16 on the same point.
    mMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
    mMap?.animateCamera(
      CameraUpdateFactory.newLatLngZoom(
        latLng,
        16.0f
      )
    )
  }

  /**
   * Builds the listener that reverse-geocodes the camera target each time the camera stops.
   */
  private fun configureCameraIdle() {
    onCameraIdleListener = OnCameraIdleListener {
      // Safe to dereference because this listener is only attached to mMap inside onMapReady.
      val latLng: LatLng = mMap!!.cameraPosition.target
      val geocoder = Geocoder(requireContext())

      // Geocoding runs on the io scheduler and results are applied on the main thread. orEmpty
      // turns a null result into an empty list, which leaves every label unchanged.
      calls.add(
        Single.fromCallable { geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1).orEmpty() }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ addressList ->

        if (addressList?.isNotEmpty() == true) {
          val address = addressList[0].getAddressLine(0)

          // change format of lat and long
          val latVal = DecimalFormat("##.####", DecimalFormatSymbols(Locale.US)).format(latLng.latitude)
          // Locale.US keeps a dot as the decimal separator, so the comma-joined value sent by
          // addPlace stays parseable. Values round to four decimals, for example 12.34567 becomes
          // 12.3457; the integer part is not limited to two digits.
          val longVal = DecimalFormat("##.####", DecimalFormatSymbols(Locale.US)).format(latLng.longitude)

          // show in text views
          view!!.findViewById<TextView>(R.id.tv_latitude).text = latVal
          view!!.findViewById<TextView>(R.id.tv_longitude).text = longVal

          // In search mode, a closed gate is only reopened on this stop (address left as is). Once
          // open, each stop offers the sheet and shows the new address.
          if (isSearch) {
            if (isBottomOpen) {
              openBottomSheet(address, newAddress.toString())
              view!!.findViewById<TextView>(R.id.tv_address).text = address
            } else {
              isBottomOpen = true
            }
          } else {
            view!!.findViewById<TextView>(R.id.tv_address).text = address
          }
          // The add button is enabled once a camera stop has filled the labels that addPlace
          // reads.
          view!!.findViewById<Button>(R.id.btn_add_place).isEnabled = true
        }
          }, { e ->
            e.printStackTrace()
          })
      )
    }
  }

  /**
   * Asks for up to five matches but uses only the first. Returns null when there is no match or
   * when an IOException occurs.
   */
  fun getLocationFromAddress(strAddress: String?): LatLng? {
    val coder = Geocoder(context)
    var p1: LatLng? = null

    try {
      val address = coder.getFromLocationName(strAddress, 5)
      if (address == null || address.size == 0) {
        return null
      }
      val location = address[0]
      p1 = LatLng(location.latitude, location.longitude)
    } catch (e: IOException) {
      e.printStackTrace()
    }

    return p1
  }

  // Function to open the bottom sheet
  private fun openBottomSheet(newAddress: String, oldAddress: String) {
    // Initialize the fragment using the factory method
    val bottomSheetFragment = EditedAddressSheetFragment.newInstance(
      newAddress,
      oldAddress,
      onDetectedAddressLink = {
        // Update the address in the TextView with the new value
        view!!.findViewById<TextView>(R.id.tv_address).text = newAddress

        // Move the camera to the updated location
        val updatedLatLng = getLocationFromAddress(newAddress) ?: LatLng(22.3964, 114.1095)
        isBottomOpen = false
        mMap?.moveCamera(CameraUpdateFactory.newLatLng(updatedLatLng))
        mMap?.animateCamera(
          CameraUpdateFactory.newLatLngZoom(
            updatedLatLng,
            16.0f
          )
        )
      },
      onExistingAddress = {
        // Nothing to do on cancel
      }
    )

    // Show the bottom sheet fragment
    activity?.supportFragmentManager?.run {
      // If the user accepts the detected address, the gate is closed before the camera moves, so
      // that move's camera stop does not reopen the sheet. An address that fails to geocode sends
      // the camera to the fixed fallback point.
      bottomSheetFragment.show(this, bottomSheetFragment.tag)
    }
  }
}
