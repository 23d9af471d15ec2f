// Stand-in for com.google.android.gms.maps.CameraUpdate and CameraUpdateFactory (Google Maps SDK), which
// are not on the class path because the map renderer can't run here. An update computes the new camera
// from the map it is applied to (newLatLngBounds fits the box into the map's padded view size).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class CameraUpdate internal constructor(internal val resolve: (GoogleMap) -> CameraPosition)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng): CameraUpdate = CameraUpdate { CameraPosition(latLng, it.cameraPosition.zoom) }

    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate { CameraPosition(latLng, zoom) }

    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = CameraUpdate { cameraPosition }

    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate = CameraUpdate { it.fit(bounds, padding) }
}
