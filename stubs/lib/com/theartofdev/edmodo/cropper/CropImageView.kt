// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper), which is not served here:
// an ImageView that keeps the bitmap (rotating it for real), a crop rectangle (the largest centred rectangle of
// the aspect ratio when the ratio is fixed, else the whole picture) and crops to it for real.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView

class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    private var bitmap: Bitmap? = null
    private var fixedAspectRatio = false
    private var aspectRatioX = 1
    private var aspectRatioY = 1
    private var cropRect = Rect()
    private var onCropImageCompleteListener: OnCropImageCompleteListener? = null

    fun setFixedAspectRatio(fixedAspectRatio: Boolean) {
        this.fixedAspectRatio = fixedAspectRatio
        resetCropRect()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
        resetCropRect()
    }

    fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) {
        this.aspectRatioX = aspectRatioX
        this.aspectRatioY = aspectRatioY
        resetCropRect()
    }

    /** Turns the picture clockwise by the given degrees; the crop rectangle starts over on the new picture. */
    fun rotateImage(degrees: Int) {
        val source = bitmap ?: return
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true))
    }

    fun resetCropRect() {
        val source = bitmap ?: return
        val w = source.width
        val h = source.height
        cropRect = if (fixedAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            // Full width when the picture is taller than the ratio, else full height.
            val cw: Int
            val ch: Int
            if (w.toLong() * aspectRatioY <= h.toLong() * aspectRatioX) {
                cw = w
                ch = (w.toLong() * aspectRatioY / aspectRatioX).toInt()
            } else {
                ch = h
                cw = (h.toLong() * aspectRatioX / aspectRatioY).toInt()
            }
            val left = (w - cw) / 2
            val top = (h - ch) / 2
            Rect(left, top, left + cw, top + ch)
        } else {
            Rect(0, 0, w, h)
        }
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener?) {
        onCropImageCompleteListener = listener
    }

    /** Crops on the next turn of the main looper and hands the result to the OnCropImageCompleteListener. */
    fun getCroppedImageAsync() {
        Handler(Looper.getMainLooper()).post {
            val source = bitmap
            val cropped = if (source == null || cropRect.isEmpty) null
            else Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.width(), cropRect.height())
            onCropImageCompleteListener?.onCropImageComplete(this, CropResult(cropped))
        }
    }

    fun interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView, result: CropResult?)
    }

    class CropResult(val bitmap: Bitmap?)
}
