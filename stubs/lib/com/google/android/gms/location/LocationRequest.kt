// Stand-in for com.google.android.gms.location (fused location, Google Play services), which can't run here:
// LocationRequest only takes the values the app sets; the stand-in client delivers every fix it gets.
package com.google.android.gms.location

class LocationRequest {
    var priority: Int = PRIORITY_HIGH_ACCURACY

    fun setInterval(millis: Long): LocationRequest = this

    fun setFastestInterval(millis: Long): LocationRequest = this

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}
