// Stand-in for com.google.android.gms.location (fused location, Google Play services), which can't run here:
// the client hands on to Android's own LocationManager (GPS, then network provider), so a test sets the position
// through Robolectric's ShadowLocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient(context: Context) {
    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The last known fix of the GPS provider, else of the network provider; null when neither has one. */
    val lastLocation: Task<Location?>
        get() = Tasks.forResult(
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        )

    /** Each fix of the GPS or network provider reaches the callback as a one-location LocationResult. */
    fun requestLocationUpdates(
        request: LocationRequest,
        callback: LocationCallback?,
        looper: Looper
    ): Task<Void?> {
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            val listener = LocationListener { location -> callback?.onLocationResult(LocationResult(listOf(location))) }
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, looper)
            if (callback != null) stops.getOrPut(callback) { mutableListOf() }.add { locationManager.removeUpdates(listener) }
        }
        return Tasks.forResult(null)
    }

    /** Ends the updates that requestLocationUpdates started for this callback, through any client. */
    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        stops.remove(callback)?.forEach { it() }
        return Tasks.forResult(null)
    }

    private companion object {
        /** Shared by all clients, as Play services keys updates by their callback. */
        val stops = mutableMapOf<LocationCallback, MutableList<() -> Unit>>()
    }
}
