// Stand-in for com.google.maps.android.PolyUtil (android-maps-utils), which is not on the class path
// because it is built on the Google Maps SDK that can't run here. decode reads Google's encoded-polyline
// format (5-bit chunks + 63, zig-zag signed deltas, 1e-5 degrees).
package com.google.maps.android

import com.google.android.gms.maps.model.LatLng

object PolyUtil {
    fun decode(encodedPath: String): List<LatLng> {
        val path = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < encodedPath.length) {
            var result = 0
            var shift = 0
            var b: Int
            do {
                b = encodedPath[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            lat += if (result and 1 != 0) (result shr 1).inv() else result shr 1

            result = 0
            shift = 0
            do {
                b = encodedPath[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            lng += if (result and 1 != 0) (result shr 1).inv() else result shr 1

            path.add(LatLng(lat / 1e5, lng / 1e5))
        }
        return path
    }
}
