// Stand-in for com.google.android.libraries.places.api.net.FetchPhotoRequest and FetchPhotoResponse
// (Google Places SDK, pre-4 API), which can't run here. Max width/height are accepted; the stand-in
// photo is a 160x90 solid-colour bitmap.
package com.google.android.libraries.places.api.net

import android.graphics.Bitmap
import com.google.android.libraries.places.api.model.PhotoMetadata

class FetchPhotoRequest private constructor(val photoMetadata: PhotoMetadata) {

    class Builder internal constructor(private val photoMetadata: PhotoMetadata) {
        fun setMaxWidth(maxWidth: Int?): Builder = this

        fun setMaxHeight(maxHeight: Int?): Builder = this

        fun build(): FetchPhotoRequest = FetchPhotoRequest(photoMetadata)
    }

    companion object {
        fun builder(photoMetadata: PhotoMetadata): Builder = Builder(photoMetadata)
    }
}

class FetchPhotoResponse internal constructor(val bitmap: Bitmap)
