// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Maps SDK), which is not on the
// class path because the map renderer can't run here. Only latLngBounds is read by the app.
package com.google.android.gms.maps.model

class VisibleRegion(val latLngBounds: LatLngBounds)
