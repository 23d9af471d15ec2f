// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK), which can't run here
// (it needs Google Play services and a GL renderer). Its view is a plain FrameLayout holding a controls
// layer with a view of id 1 and, beside it, the my-location button (an ImageView of id 2), the ids the
// app's getLocationButtonFromSupportMapFragment looks for. Each view gets a new stand-in GoogleMap;
// getMapAsync calls back on the main looper once the view exists.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment

open class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null
    private val pending = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val newMap = GoogleMap()
        val root = FrameLayout(context)
        val controls = FrameLayout(context)
        controls.addView(View(context).apply { id = 1 })
        controls.addView(ImageView(context).apply {
            id = 2
            // Real button: moves the camera to the device location, then the camera goes idle.
            setOnClickListener { if (newMap.isMyLocationEnabled) newMap.fireIdleLater() }
        })
        root.addView(controls, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        newMap.view = root
        map = newMap
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pending.forEach { post(it) }
        pending.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) post(callback) else pending.add(callback)
    }

    private fun post(callback: OnMapReadyCallback) {
        val current = map ?: return
        Handler(Looper.getMainLooper()).post { callback.onMapReady(current) }
    }
}
