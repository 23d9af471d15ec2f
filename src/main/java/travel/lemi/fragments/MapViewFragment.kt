/*
 * Shows a map for one Card passed as a navigation argument, drops a green marker at its location
 * and opens a Google Maps directions URL when the directions row is tapped. onCreateView reads the
 * card, asks for the map asynchronously and either requests location permission or fetches the
 * last known location. onMapReady later places the marker and moves the camera. The click handler
 * reads originQueryComponent, which stays empty until the location callback fills it, so a tap
 * before then builds a URL with no origin.
 */
package travel.lemi.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.models.Card

class MapViewFragment : Fragment(), OnMapReadyCallback {

    private lateinit var viewOfLayout: View
    private lateinit var card: Card
    private var googleMap: GoogleMap? = null
    var latLng: LatLng? = null
    var originQueryComponent: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_map_view, container, false)
        // With no arguments an empty Bundle is passed, and fromBundle then throws
        // IllegalArgumentException because "card" is required.
        card = MapViewFragmentArgs.fromBundle(arguments ?: Bundle()).card
        // If the child map fragment is not found, getMapAsync is never called, so onMapReady never
        // runs and no marker is shown.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        if (mapFragment != null) {
            mapFragment.retainInstance = true
            mapFragment.getMapAsync(this)
        }

        if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
            // This branch only asks for permission and does not call enableMyLocation, so the
            // origin stays empty here.
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), PERMISSION_REQUEST_CODE
            )
        } else {
            enableMyLocation()
        }
        viewOfLayout.findViewById<LinearLayout>(R.id.llDirections).setOnClickListener {
            // A card without a location makes the tap do nothing.
            with(card.locationOrNull()) {
                if (this != null)
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "https://www.google.com/maps/dir/?api=1&" + originQueryComponent +
                                        "destination=" + latitude + "," + longitude
                            )
                        )
                    )
            }
        }
        return viewOfLayout
    }

    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {
        activity?.let {
            (it as MainActivity).fusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
                // Without a known location the origin is left out of the directions URL
                if (location != null) {
                    // The trailing "&" lets "destination=" be appended directly after it.
                    originQueryComponent = "origin=" + location.latitude + "," + location.longitude + "&"
                }
            }
        }
    }

    override fun onMapReady(gMap: GoogleMap) {
        googleMap = gMap

        with(card.locationOrNull()) {
            this?.let {
                // latLng stays null when the card has no location, which skips both the marker and
                // the camera move below.
                latLng = LatLng(it.latitude, it.longitude)
            }
        }
        viewOfLayout.findViewById<TextView>(R.id.username_to_dirs).text =
            context?.getString(R.string.directions_to, card.name)
        latLng?.also { latLng ->
            googleMap?.apply {
                addMarker(
                    MarkerOptions().position(latLng)
                        .title(card.name)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                )
            }
        }
        latLng?.also {
            googleMap?.apply {
                // Zoom 15 centres the camera on the card's marker.
                animateCamera(CameraUpdateFactory.newLatLngZoom(it, 15f))
            }
        }
    }

    companion object {
        private const val PERMISSION_REQUEST_CODE = 69
    }
}
