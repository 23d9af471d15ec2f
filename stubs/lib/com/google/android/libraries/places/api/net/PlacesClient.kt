// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Google Places SDK, pre-4 API),
// which can't run here (it calls Google's servers). Answers from the table in PlacesData.kt with
// already-completed Tasks: predictions are the places whose name or address contains the query (case
// ignored), a place is found by id (an unknown id fails with ApiException), a photo is a solid-colour
// bitmap.
package com.google.android.libraries.places.api.net

import android.graphics.Bitmap
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.PlacesData
import com.google.android.libraries.places.api.model.AutocompletePrediction

class PlacesClient internal constructor() {

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query.orEmpty()
        val found = PlacesData.places.filter {
            it.name.orEmpty().contains(query, ignoreCase = true) || it.address.orEmpty().contains(query, ignoreCase = true)
        }
        return Tasks.forResult(FindAutocompletePredictionsResponse(found.map { AutocompletePrediction(it.name.orEmpty(), it.address.orEmpty()) }))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val place = PlacesData.places.firstOrNull { it.id == request.placeId }
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.ERROR, "Place not found: " + request.placeId)))
        return Tasks.forResult(FetchPlaceResponse(place))
    }

    fun fetchPhoto(request: FetchPhotoRequest): Task<FetchPhotoResponse> {
        val bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(request.photoMetadata.color)
        return Tasks.forResult(FetchPhotoResponse(bitmap))
    }
}
