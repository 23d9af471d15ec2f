// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK), which is not on the class path
// because the map renderer can't run here. The flag is only kept.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled = true
}
