// Stand-in for com.google.android.gms.maps.model.Marker and MarkerOptions (Google Maps SDK), which are
// not on the class path because the map renderer can't run here. A marker is a plain record held in
// GoogleMap.markers until remove() or GoogleMap.clear(); anchor is accepted and not kept.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(
    private val map: GoogleMap,
    val position: LatLng,
    val title: String?,
    private var iconValue: BitmapDescriptor?,
    var zIndex: Float
) {
    var tag: Any? = null

    fun getIcon(): BitmapDescriptor? = iconValue

    fun setIcon(icon: BitmapDescriptor?) {
        iconValue = icon
    }

    fun remove() {
        map.removeMarker(this)
    }
}

class MarkerOptions {
    internal var positionValue: LatLng? = null
    internal var titleValue: String? = null
    internal var iconValue: BitmapDescriptor? = null
    internal var zIndexValue = 0f

    fun position(latlng: LatLng): MarkerOptions {
        positionValue = latlng
        return this
    }

    fun title(title: String?): MarkerOptions {
        titleValue = title
        return this
    }

    fun icon(iconDescriptor: BitmapDescriptor?): MarkerOptions {
        iconValue = iconDescriptor
        return this
    }

    fun anchor(u: Float, v: Float): MarkerOptions = this

    fun zIndex(zIndex: Float): MarkerOptions {
        zIndexValue = zIndex
        return this
    }
}
