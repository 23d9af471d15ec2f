// Stand-in for com.google.android.gms.maps.Projection (Google Maps SDK), which is not on the class path
// because the map renderer can't run here. Holds the visible region GoogleMap computed from its camera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.VisibleRegion

class Projection internal constructor(val visibleRegion: VisibleRegion)
