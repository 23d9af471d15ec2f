// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor and BitmapDescriptorFactory (Google
// Maps SDK), which are not on the class path because the map renderer can't run here. A descriptor just
// remembers where its image came from (resource id, bitmap or default-marker hue), so a run can tell
// marker icons apart.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val resourceId: Int = 0, val bitmap: Bitmap? = null, val hue: Float? = null)

object BitmapDescriptorFactory {
    const val HUE_GREEN = 120.0f

    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(bitmap = image)

    fun fromResource(resourceId: Int): BitmapDescriptor = BitmapDescriptor(resourceId = resourceId)

    fun defaultMarker(hue: Float): BitmapDescriptor = BitmapDescriptor(hue = hue)
}
