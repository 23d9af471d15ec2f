// Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer (android-maps-utils),
// which is not on the class path because it is built on the Google Maps SDK that can't run here. On each
// clustering it removes its old markers and adds one marker per cluster shown as a cluster (icon: a small
// bitmap filled with getColor(size)) or one per item otherwise (after onBeforeClusterItemRendered).
// By default a cluster of more than 4 items is shown as a cluster. Nothing is animated.
package com.google.maps.android.clustering.view

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

open class DefaultClusterRenderer<T : ClusterItem>(
    context: Context?,
    private val map: GoogleMap,
    clusterManager: ClusterManager<T>?
) {
    private val markerOfItem = HashMap<T, Marker>()
    private val itemOfMarker = HashMap<Marker, T>()
    private val clusterOfMarker = HashMap<Marker, Cluster<T>>()

    fun setAnimation(animate: Boolean) {}

    fun getMarker(clusterItem: T): Marker? = markerOfItem[clusterItem]

    protected open fun onBeforeClusterItemRendered(item: T?, markerOptions: MarkerOptions?) {}

    protected open fun shouldRenderAsCluster(cluster: Cluster<T>?): Boolean = (cluster?.size ?: 0) > 4

    protected open fun getColor(clusterSize: Int): Int = 0xff0099cc.toInt()

    internal fun renderClusters(clusters: List<Cluster<T>>) {
        (itemOfMarker.keys + clusterOfMarker.keys).forEach { it.remove() }
        markerOfItem.clear()
        itemOfMarker.clear()
        clusterOfMarker.clear()
        for (cluster in clusters) {
            if (shouldRenderAsCluster(cluster)) {
                val icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
                icon.eraseColor(getColor(cluster.size))
                val marker = map.addMarker(
                    MarkerOptions().position(cluster.position).icon(BitmapDescriptorFactory.fromBitmap(icon))
                )
                clusterOfMarker[marker] = cluster
            } else {
                for (item in cluster.items) {
                    val options = MarkerOptions().position(item.getPosition()).title(item.getTitle())
                    onBeforeClusterItemRendered(item, options)
                    val marker = map.addMarker(options)
                    markerOfItem[item] = marker
                    itemOfMarker[marker] = item
                }
            }
        }
    }

    internal fun itemForMarker(marker: Marker): T? = itemOfMarker[marker]

    internal fun clusterForMarker(marker: Marker): Cluster<T>? = clusterOfMarker[marker]
}
