// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK), which is not on the
// class path because the map renderer can't run here.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
