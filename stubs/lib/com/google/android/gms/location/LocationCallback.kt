// Stand-in for com.google.android.gms.location (fused location, Google Play services), which can't run here:
// the callback FusedLocationProviderClient.requestLocationUpdates calls with each fix.
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}
