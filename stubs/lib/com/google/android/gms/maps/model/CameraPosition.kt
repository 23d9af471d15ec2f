// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps SDK), which is not on the
// class path because the map renderer can't run here. Only target and zoom are read by the app.
package com.google.android.gms.maps.model

class CameraPosition(val target: LatLng, val zoom: Float)
