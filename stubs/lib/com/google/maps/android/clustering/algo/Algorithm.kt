// Stand-in for com.google.maps.android.clustering.algo.Algorithm (android-maps-utils), which is not on
// the class path because it is built on the Google Maps SDK that can't run here.
package com.google.maps.android.clustering.algo

import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem

interface Algorithm<T : ClusterItem> {
    val items: Collection<T>

    fun addItem(item: T)

    fun clearItems()

    fun getClusters(zoom: Float): List<Cluster<T>>
}
