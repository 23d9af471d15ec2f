// Stand-in for com.google.android.gms.maps.MapsInitializer and OnMapsSdkInitializedCallback (Google Maps
// SDK), which are not on the class path because the map renderer can't run here. initialize reports the
// LATEST renderer to the callback straight away.
package com.google.android.gms.maps

import android.content.Context

object MapsInitializer {
    enum class Renderer { LATEST, LEGACY }

    fun initialize(context: Context?, preferredRenderer: Renderer?, callback: OnMapsSdkInitializedCallback?) {
        callback?.onMapsSdkInitialized(Renderer.LATEST)
    }
}

fun interface OnMapsSdkInitializedCallback {
    fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer)
}
