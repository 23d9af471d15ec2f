// Stand-in for com.google.android.gms.maps.model.Polyline, PolylineOptions, PatternItem, Dot and Gap
// (Google Maps SDK), which are not on the class path because the map renderer can't run here. A polyline
// is a plain record held in GoogleMap.polylines until remove() or GoogleMap.clear(); geodesic is accepted
// and not kept.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Polyline internal constructor(
    private val map: GoogleMap,
    val width: Float,
    val color: Int,
    val pattern: List<PatternItem>?
) {
    var points: List<LatLng> = emptyList()

    fun remove() {
        map.removePolyline(this)
    }
}

class PolylineOptions {
    internal var widthValue = 10f
    internal var colorValue = 0xff000000.toInt()
    internal var patternValue: List<PatternItem>? = null

    fun width(width: Float): PolylineOptions {
        widthValue = width
        return this
    }

    fun color(color: Int): PolylineOptions {
        colorValue = color
        return this
    }

    fun pattern(pattern: List<PatternItem>?): PolylineOptions {
        patternValue = pattern
        return this
    }

    fun geodesic(geodesic: Boolean): PolylineOptions = this
}

open class PatternItem

class Dot : PatternItem()

class Gap(val length: Float) : PatternItem()
