// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK), which can't run here (it needs
// Google Play services and a GL renderer). The map draws nothing: it keeps the markers, polylines,
// camera and padding it is given (markers, polylines, padding, cameraPosition can be read by a run),
// answers projection.visibleRegion from the camera with web-mercator arithmetic (256 dp tiles, the
// map view's size less padding, or 1080x1920 px while the view has no size), and after moveCamera /
// animateCamera (applied at once) fires the camera-idle listener on the main looper, once per burst
// of moves. clickMarker(marker) is the hook for a marker tap.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

class GoogleMap internal constructor() {
    internal var view: View? = null
    private val markerList = mutableListOf<Marker>()
    private val polylineList = mutableListOf<Polyline>()
    private var markerClickListener: OnMarkerClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var idlePending = false

    /** Markers on the map, in the order they were added. */
    val markers: List<Marker> get() = markerList

    /** Polylines on the map, in the order they were added. */
    val polylines: List<Polyline> get() = polylineList

    /** Padding as set by setPadding: left, top, right, bottom (px). */
    val padding = IntArray(4)

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM)
        private set

    var isMyLocationEnabled = false

    val uiSettings = UiSettings()

    val projection: Projection get() = Projection(VisibleRegion(visibleBounds()))

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(this, options.positionValue!!, options.titleValue, options.iconValue, options.zIndexValue)
        markerList.add(marker)
        return marker
    }

    fun addPolyline(options: PolylineOptions): Polyline {
        val polyline = Polyline(this, options.widthValue, options.colorValue, options.patternValue)
        polylineList.add(polyline)
        return polyline
    }

    fun clear() {
        markerList.clear()
        polylineList.clear()
    }

    fun moveCamera(update: CameraUpdate) {
        val position = update.resolve(this)
        cameraPosition = CameraPosition(position.target, position.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM))
        fireIdleLater()
    }

    fun animateCamera(update: CameraUpdate) {
        moveCamera(update)
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    /** Test hook: a tap on [marker]; returns what the marker-click listener returned (false without one). */
    fun clickMarker(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) ?: false

    internal fun removeMarker(marker: Marker) {
        markerList.remove(marker)
    }

    internal fun removePolyline(polyline: Polyline) {
        polylineList.remove(polyline)
    }

    /** Fires the camera-idle listener on the main looper, once for all calls made before it runs. */
    internal fun fireIdleLater() {
        if (idlePending) return
        idlePending = true
        handler.post {
            idlePending = false
            cameraIdleListener?.onCameraIdle()
        }
    }

    private fun tileSize(): Double = 256.0 * (view?.resources?.displayMetrics?.density ?: 1f)

    /** View size less padding, in px. */
    private fun usableSize(): Pair<Double, Double> {
        val v = view
        val w = if (v != null && v.width > 0 && v.height > 0) v.width else 1080
        val h = if (v != null && v.width > 0 && v.height > 0) v.height else 1920
        return Pair(
            (w - padding[0] - padding[2]).coerceAtLeast(1).toDouble(),
            (h - padding[1] - padding[3]).coerceAtLeast(1).toDouble()
        )
    }

    private fun visibleBounds(): LatLngBounds {
        val scale = tileSize() * 2.0.pow(cameraPosition.zoom.toDouble())
        val (w, h) = usableSize()
        val cx = worldX(cameraPosition.target.longitude)
        val cy = worldY(cameraPosition.target.latitude)
        val halfW = w / 2 / scale
        val halfH = h / 2 / scale
        val west = if (halfW >= 0.5) -180.0 else lngOf(cx - halfW)
        val east = if (halfW >= 0.5) 179.999999 else lngOf(cx + halfW)
        return LatLngBounds(LatLng(latOf(cy + halfH), west), LatLng(latOf(cy - halfH), east))
    }

    /** Camera that shows [bounds] inside the padded view with [padding] px on each side. */
    internal fun fit(bounds: LatLngBounds, padding: Int): CameraPosition {
        val x1 = worldX(bounds.southwest.longitude)
        var x2 = worldX(bounds.northeast.longitude)
        if (x2 < x1) x2 += 1.0
        val y1 = worldY(bounds.northeast.latitude)
        val y2 = worldY(bounds.southwest.latitude)
        val (w, h) = usableSize()
        val zoom = min(
            log2((w - 2 * padding).coerceAtLeast(1.0) / ((x2 - x1) * tileSize())),
            log2((h - 2 * padding).coerceAtLeast(1.0) / ((y2 - y1) * tileSize()))
        )
        return CameraPosition(LatLng(latOf((y1 + y2) / 2), lngOf((x1 + x2) / 2)), zoom.toFloat().coerceIn(MIN_ZOOM, MAX_ZOOM))
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    internal companion object {
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f

        /** Web-mercator world coordinates in [0, 1). */
        fun worldX(longitude: Double): Double = (longitude + 180.0) / 360.0

        fun worldY(latitude: Double): Double {
            val s = sin(Math.toRadians(latitude.coerceIn(-85.05112878, 85.05112878)))
            return 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
        }

        fun lngOf(x: Double): Double = x * 360.0 - 180.0

        fun latOf(y: Double): Double = Math.toDegrees(atan(sinh(PI * (1 - 2 * y.coerceIn(0.0, 1.0)))))
    }
}
