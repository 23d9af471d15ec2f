// Stand-in for com.google.android.libraries.places.api.model.Place (Google Places SDK, pre-4 API), which
// can't run here. A plain record with the fields the app asks for; all are filled whatever fields a
// request names.
package com.google.android.libraries.places.api.model

import android.net.Uri
import com.google.android.gms.maps.model.LatLng

class Place internal constructor(
    val id: String?,
    val name: String?,
    val address: String?,
    val phoneNumber: String?,
    val latLng: LatLng?,
    val websiteUri: Uri?,
    val photoMetadatas: List<PhotoMetadata>?
) {
    enum class Field { ID, NAME, ADDRESS, PHONE_NUMBER, LAT_LNG, WEBSITE_URI, PHOTO_METADATAS }
}
