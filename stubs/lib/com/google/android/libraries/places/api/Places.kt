// Stand-in for com.google.android.libraries.places.api.Places (Google Places SDK, pre-4 API), which
// can't run here (it calls Google's servers; the served Places 6.x has another API). The client answers
// from the small table in PlacesData.kt.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var initialized = false

    fun initialize(context: Context, apiKey: String) {
        initialized = true
    }

    fun isInitialized(): Boolean = initialized

    fun createClient(context: Context): PlacesClient = PlacesClient()
}
