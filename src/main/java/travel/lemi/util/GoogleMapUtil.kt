/*
 * Finds the map fragment's location button by walking its view tree, returning null whenever a
 * step fails.
 */
package travel.lemi.util

import android.view.View
import android.widget.ImageView

import com.google.android.gms.maps.SupportMapFragment

fun getLocationButtonFromSupportMapFragment(mapFragment: SupportMapFragment): ImageView? {
    return try {
        // Finds the view with id 1, moves to its parent, then looks for id 2 there; a null view or
        // failed cast is caught.
        val locationButton = (mapFragment.view?.findViewById<View>("1".toInt())?.parent as View)
            .findViewById<ImageView>("2".toInt())
        locationButton
    } catch (e: Exception) {
        null
    }
}

/**
 * The distinct JVM name keeps this extension from clashing with the top-level function of
 * identical signature.
 */
@JvmName("locationButtonOf")
fun SupportMapFragment.getLocationButtonFromSupportMapFragment(): ImageView? =
    getLocationButtonFromSupportMapFragment(this)
