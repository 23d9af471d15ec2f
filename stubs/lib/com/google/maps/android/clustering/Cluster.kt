// Stand-in for com.google.maps.android.clustering.Cluster (android-maps-utils), which is not on the
// class path because it is built on the Google Maps SDK that can't run here. A group of items shown at
// the position of the item that started it.
package com.google.maps.android.clustering

import com.google.android.gms.maps.model.LatLng

class Cluster<T : ClusterItem>(val position: LatLng, val items: Collection<T>) {
    val size: Int get() = items.size
}
