// Stand-in for com.google.maps.android.clustering.ClusterItem (android-maps-utils), which is not on the
// class path because it is built on the Google Maps SDK that can't run here. Declared with get-functions
// because the app's MyItem overrides getPosition/getTitle/getSnippet.
package com.google.maps.android.clustering

import com.google.android.gms.maps.model.LatLng

interface ClusterItem {
    fun getPosition(): LatLng

    fun getTitle(): String?

    fun getSnippet(): String?
}
