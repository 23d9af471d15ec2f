// Stand-in for com.google.android.libraries.places.api.net.FetchPlaceRequest and FetchPlaceResponse
// (Google Places SDK), which can't run here. The field list is accepted; every field is returned.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.Place

class FetchPlaceRequest private constructor(val placeId: String) {

    class Builder internal constructor(private val placeId: String) {
        fun build(): FetchPlaceRequest = FetchPlaceRequest(placeId)
    }

    companion object {
        fun builder(placeId: String, placeFields: List<Place.Field>): Builder = Builder(placeId)
    }
}

class FetchPlaceResponse internal constructor(val place: Place)
