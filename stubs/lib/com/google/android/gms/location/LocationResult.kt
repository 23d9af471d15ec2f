// Stand-in for com.google.android.gms.location (fused location, Google Play services), which can't run here:
// the fixes handed to a LocationCallback.
package com.google.android.gms.location

import android.location.Location

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location?
        get() = locations.lastOrNull()
}
