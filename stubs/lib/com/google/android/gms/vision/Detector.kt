// Stand-in for com.google.android.gms.vision (Mobile Vision, Google Play services), which can't run here and
// needs a camera: a detector hands what it finds in a frame to the Processor the app registers.
package com.google.android.gms.vision

import android.graphics.Bitmap
import android.util.SparseArray

abstract class Detector<T> {
    private var processor: Processor<T>? = null

    /** Finds the items in one camera frame. */
    internal abstract fun detect(frame: Bitmap): SparseArray<T>

    fun setProcessor(processor: Processor<T>) {
        this.processor = processor
    }

    /** Frames are handed on only until release(). */
    internal fun receiveFrame(frame: Bitmap) {
        processor?.receiveDetections(Detections(detect(frame)))
    }

    open fun release() {
        processor?.release()
        processor = null
    }

    interface Processor<T> {
        fun release()
        fun receiveDetections(detections: Detections<T>)
    }

    class Detections<T>(val detectedItems: SparseArray<T>)
}
