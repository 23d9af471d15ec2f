// Stand-in for com.google.android.gms.vision.CameraSource (Mobile Vision, Google Play services), which needs a
// camera: there is none here, so a test hands the pictures in with deliverFrame(bitmap) while the source is
// started, and they go to the detector as camera frames would.
package com.google.android.gms.vision

import android.content.Context
import android.graphics.Bitmap
import android.view.SurfaceHolder

class CameraSource private constructor(private val detector: Detector<*>?) {
    private var started = false

    fun start(surfaceHolder: SurfaceHolder): CameraSource {
        started = true
        return this
    }

    fun stop() {
        started = false
    }

    fun release() {
        started = false
    }

    /** Test hook: one camera frame; ignored unless the source is started (between start and stop). */
    fun deliverFrame(bitmap: Bitmap) {
        if (started) detector?.receiveFrame(bitmap)
    }

    class Builder(context: Context, private val detector: Detector<*>?) {
        fun setFacing(facing: Int): Builder = this

        fun setRequestedPreviewSize(width: Int, height: Int): Builder = this

        fun setRequestedFps(fps: Float): Builder = this

        fun setAutoFocusEnabled(enabled: Boolean): Builder = this

        fun build(): CameraSource = CameraSource(detector).also { latest = it }
    }

    companion object {
        const val CAMERA_FACING_BACK = 0

        /** Test hook: the CameraSource built last (the app keeps its own in a private field). */
        @JvmStatic
        var latest: CameraSource? = null
            private set
    }
}
