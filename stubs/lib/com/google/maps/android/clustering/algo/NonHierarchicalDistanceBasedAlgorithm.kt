// Stand-in for com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
// (android-maps-utils), which is not on the class path because it is built on the Google Maps SDK that
// can't run here. Greedy grouping: in insertion order, each item not yet taken starts a cluster that
// takes every free item within 100 dp of it on the web-mercator world (256 dp per tile) at the zoom.
package com.google.maps.android.clustering.algo

import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import kotlin.math.hypot
import kotlin.math.pow

class NonHierarchicalDistanceBasedAlgorithm<T : ClusterItem> : Algorithm<T> {
    private val list = mutableListOf<T>()

    override val items: Collection<T> get() = list.toList()

    override fun addItem(item: T) {
        list.add(item)
    }

    override fun clearItems() {
        list.clear()
    }

    override fun getClusters(zoom: Float): List<Cluster<T>> {
        val scale = 256.0 * 2.0.pow(zoom.toDouble())
        val taken = HashSet<T>()
        val clusters = mutableListOf<Cluster<T>>()
        for (seed in list) {
            if (seed in taken) continue
            val sx = GoogleMap.worldX(seed.getPosition().longitude) * scale
            val sy = GoogleMap.worldY(seed.getPosition().latitude) * scale
            val members = list.filter {
                it !in taken && hypot(
                    GoogleMap.worldX(it.getPosition().longitude) * scale - sx,
                    GoogleMap.worldY(it.getPosition().latitude) * scale - sy
                ) <= MAX_DISTANCE_DP
            }
            taken.addAll(members)
            clusters.add(Cluster(seed.getPosition(), members))
        }
        return clusters
    }

    private companion object {
        const val MAX_DISTANCE_DP = 100.0
    }
}
