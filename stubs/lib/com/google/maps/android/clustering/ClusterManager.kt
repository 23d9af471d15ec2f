// Stand-in for com.google.maps.android.clustering.ClusterManager (android-maps-utils), which is not on
// the class path because it is built on the Google Maps SDK that can't run here. cluster() (and
// onCameraIdle) groups the items with the algorithm at the map's current zoom and hands the groups to
// the renderer at once; onMarkerClick passes a tap on a rendered marker to the item or cluster listener.
package com.google.maps.android.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.algo.Algorithm
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class ClusterManager<T : ClusterItem>(context: Context?, private val map: GoogleMap) {
    private var algorithm: Algorithm<T> = NonHierarchicalDistanceBasedAlgorithm()
    private var renderer: DefaultClusterRenderer<T>? = DefaultClusterRenderer(context, map, this)
    private var itemClickListener: OnClusterItemClickListener<T>? = null
    private var clusterClickListener: OnClusterClickListener<T>? = null

    fun setAlgorithm(algorithm: Algorithm<T>) {
        this.algorithm = algorithm
    }

    fun setRenderer(renderer: DefaultClusterRenderer<T>?) {
        this.renderer = renderer
    }

    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>?) {
        itemClickListener = listener
    }

    fun setOnClusterClickListener(listener: OnClusterClickListener<T>?) {
        clusterClickListener = listener
    }

    fun addItem(item: T) {
        algorithm.addItem(item)
    }

    fun clearItems() {
        algorithm.clearItems()
    }

    fun cluster() {
        renderer?.renderClusters(algorithm.getClusters(map.cameraPosition.zoom))
    }

    fun onCameraIdle() {
        cluster()
    }

    fun onMarkerClick(marker: Marker): Boolean {
        val item = renderer?.itemForMarker(marker)
        if (item != null) return itemClickListener?.onClusterItemClick(item) ?: false
        val cluster = renderer?.clusterForMarker(marker)
        if (cluster != null) return clusterClickListener?.onClusterClick(cluster) ?: false
        return false
    }

    fun interface OnClusterClickListener<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }

    fun interface OnClusterItemClickListener<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
    }
}
