// Stand-in for com.google.android.libraries.places.api.model.PhotoMetadata (Google Places SDK), which
// can't run here. The colour is that of the solid placeholder bitmap fetchPhoto returns.
package com.google.android.libraries.places.api.model

class PhotoMetadata internal constructor(val attributions: String, internal val color: Int)
