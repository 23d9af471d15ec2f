/*
 * Guides the user from a location prompt to the location settings screen, first trying to store a
 * current location on the hosting MainActivity. Tapping manage checks the coarse-location
 * permission and asks for it if needed, then reads the last known location. When that location is
 * empty, the flow either asks to change device location settings or, on a later pass, subscribes
 * to live updates. The locResolutionCount field, shared by these paths, records whether a settings
 * dialog was already launched and picks between those two. Every navigation, with or without a
 * location, goes to locationAccessToLocationSettings.
 */
package travel.lemi.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.IntentSender.SendIntentException
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.util.navigateSafely

class LocationAccessFragment : Fragment() {
    /**
     * Counts settings dialogs launched in the current attempt. At 0, an empty last location leads
     * to turnGpsOn, while above 0 enableMyLocation subscribes to live updates instead. It is reset
     * to 0 whenever a location arrives or gps reports false.
     */
    var locResolutionCount = 0
    private lateinit var viewOfLayout: View
    /**
     * Created in onCreateView and reused by startLocationUpdates and onDestroy, so the same
     * instance that was registered is the one removed.
     */
    private var locationCallBack: LocationCallback? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        viewOfLayout = inflater.inflate(R.layout.fragment_location_access, container, false)

        viewOfLayout.findViewById<Button>(R.id.btn_manage_location).setOnClickListener {
            manageLocationPermission()
        }

        // Skipping clears any location stored earlier, so the next screen proceeds without one.
        viewOfLayout.findViewById<Button>(R.id.btn_later).setOnClickListener {
            (activity as MainActivity?)?.mLocation = null
            findNavController().navigateSafely(
                    LocationAccessFragmentDirections.locationAccessToLocationSettings())
        }

        // The client is stored on the activity here, and later steps read it from there through
        // safe calls.
        activity?.let {
            (it as MainActivity).fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
        }

        val model = (activity as MainActivity).modelMap
        // Observed for the view's lifecycle. Null is ignored, true re-runs the permission and
        // location flow (now possibly with locResolutionCount above 0), and false gives up on a
        // location and moves on.
        model.gps.observe(viewLifecycleOwner, {
            if (it != null) {
                if (it) {
                    manageLocationPermission()
                } else {
                    locResolutionCount = 0
                    findNavController().navigateSafely(
                            LocationAccessFragmentDirections.locationAccessToLocationSettings())
                }
            }
        })

        // Receives live updates started by startLocationUpdates. The first non-null result is
        // stored, the callback unregisters itself so only one fix is taken, and the screen
        // navigates on.
        this.locationCallBack = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) return

                activity?.let {
                    (it as MainActivity).mLocation = locationResult.lastLocation
                    it.fusedLocationClient?.removeLocationUpdates(this)
                    locResolutionCount = 0
                    findNavController().navigateSafely(
                            LocationAccessFragmentDirections.locationAccessToLocationSettings())
                }

            }
        }
        return viewOfLayout
    }

    /**
     * Checks only the coarse permission but requests coarse and fine together. Any exception
     * thrown here is reported as a toast instead of propagating.
     */
    private fun manageLocationPermission() {
        try {
            context?.let {
                if (ActivityCompat.checkSelfPermission(
                                it,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            arrayOf(
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            ), PERMISSION_REQUEST_CODE
                    )
                } else enableMyLocation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showError()
        }
    }

    /**
     * Tries to obtain location information with a [FusedLocationProviderClient.getLastLocation].
     */
    fun enableMyLocation() {
        // Does nothing once the fragment is detached from an activity. The progress bar is shown
        // and the buttons hidden while the last-location task runs, and the failure listener
        // restores them.
        activity?.let {
            viewOfLayout.findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
            viewOfLayout.findViewById<Group>(R.id.buttons).visibility = View.INVISIBLE

            (it as MainActivity).fusedLocationClient?.lastLocation?.addOnSuccessListener { location ->
                if (location != null) {

                    val item = it
                    item.mLocation = location
                    locResolutionCount = 0
                    findNavController().navigateSafely(
                            LocationAccessFragmentDirections.locationAccessToLocationSettings())
                } else if (locResolutionCount > 0) {
                    startLocationUpdates()
                } else {
                    turnGpsOn()
                }
            }?.addOnFailureListener { exception: Exception ->
                // Show the error.
                Log.e(TAG, "Place not found: ${exception.localizedMessage}")
                showError()
                viewOfLayout.findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
                viewOfLayout.findViewById<Group>(R.id.buttons).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Within this class, this runs only from enableMyLocation, which the class calls only after a
     * permission check passes or a grant arrives.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {

        // Requests high-accuracy updates every 3000 ms, delivered on the main looper so the
        // callback can navigate directly.
        val locationRequest = LocationRequest()
        locationRequest
            .setInterval(3000)
            .setFastestInterval(3000)
            .priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        activity?.let {
            (it as MainActivity).fusedLocationClient?.requestLocationUpdates(
                locationRequest,
                locationCallBack,
                Looper.getMainLooper()
            )
        }
    }

    /**
     * Asks the settings client whether device settings meet a high-accuracy request. If they
     * already do, it navigates on without a location.
     */
    private fun turnGpsOn() {
        val locationRequest = LocationRequest()
        locationRequest
                .setInterval(3000)
                .setFastestInterval(3000)
                .priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                builder.setAlwaysShow(true)

        activity?.let {
            LocationServices.getSettingsClient(it)
                    .checkLocationSettings(builder.build()).addOnCompleteListener { task ->
                        try {
                            task.getResult(ApiException::class.java)
                            findNavController().navigateSafely(
                                    LocationAccessFragmentDirections.locationAccessToLocationSettings())
                        } catch (exception: ApiException) {
                            when (exception.statusCode) {
                                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> // Location settings are not satisfied. But could be
                                    // fixed by showing the user a dialog.
                                    try {
                                        // Launches at most one resolution dialog until the count
                                        // is reset. A repeat attempt returns with nothing else
                                        // changed.
                                        if (locResolutionCount != 0) return@addOnCompleteListener
                                        val resolvable =
                                                exception as ResolvableApiException
                                        // The dialog is started from the activity with
                                        // GPS_REQUEST_CODE, so its result is delivered to the
                                        // activity rather than to this fragment.
                                        resolvable.startResolutionForResult(
                                                it as MainActivity,
                                                GPS_REQUEST_CODE
                                        )
                                        // Incremented only after the dialog starts, so if starting
                                        // it throws, the count stays 0 and a later pass can try
                                        // again.
                                        locResolutionCount++
                                    } catch (e: SendIntentException) {
                                        showError()
                                        showButtons()
                                    } catch (e: ClassCastException) {
                                        showError()
                                        showButtons()
                                    }
                                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                    // Location settings are not satisfied. However, we have no way to fix the
                                    // settings so we won't show the dialog.
                                    showError()
                                    showButtons()
                                }
                                // Other status codes restore the buttons, with no toast and no navigation.
                                else -> showButtons()
                            }
                        }
                    }
        }
    }

    private fun showButtons() {
        viewOfLayout.findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
        viewOfLayout.findViewById<Group>(R.id.buttons).visibility = View.VISIBLE
    }

    private fun showError() {
        context?.let {
            Toast.makeText(
                    it,
                    getString(R.string.something_wrong), Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onDestroy() {
        val model = (activity as MainActivity).modelMap
        model.gps
        // Stops any live updates still registered with the shared callback once the fragment is
        // destroyed.
        locationCallBack?.let { (activity as MainActivity).fusedLocationClient?.removeLocationUpdates(it) }

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Results for other request codes are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            var enabled = false
            if (grantResults.isNotEmpty()) {
                // A single granted entry counts as enabled, for example coarse granted with fine
                // denied. An empty array counts as denied and navigates on.
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        enabled = true
                        break
                    }
                }
            }
            if (enabled) {
                enableMyLocation()
            } else {
                findNavController().navigateSafely(
                        LocationAccessFragmentDirections.locationAccessToLocationSettings())
            }
        }
    }

    companion object {
        const val TAG = "LocationAccessFragment"
        /**
         * Passed with the activity to startResolutionForResult, so the settings dialog's result
         * arrives at the activity under this code.
         */
        const val GPS_REQUEST_CODE = 6996
        private const val PERMISSION_REQUEST_CODE = 69
    }
}
