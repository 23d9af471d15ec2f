// Stand-in for com.google.android.gms.vision.barcode (Mobile Vision, Google Play services), which can't run here
// and needs a camera: the detector decodes a frame with ZXing core (the formats asked for) and hands the text on.
package com.google.android.gms.vision.barcode

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class BarcodeDetector private constructor(private val formats: Int) : Detector<Barcode>() {

    override fun detect(frame: Bitmap): SparseArray<Barcode> {
        val found = SparseArray<Barcode>()
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels)))
        val wanted = ArrayList<BarcodeFormat>()
        if (formats and Barcode.QR_CODE != 0) wanted.add(BarcodeFormat.QR_CODE)
        if (formats and Barcode.CODE_39 != 0) wanted.add(BarcodeFormat.CODE_39)
        if (formats and Barcode.CODE_128 != 0) wanted.add(BarcodeFormat.CODE_128)
        try {
            val result = MultiFormatReader().decode(image, mapOf(DecodeHintType.POSSIBLE_FORMATS to wanted))
            found.put(0, Barcode(result.text))
        } catch (e: ReaderException) {
            // No barcode in this frame: the processor gets an empty set, as with a real camera frame.
        }
        return found
    }

    class Builder(context: Context?) {
        private var formats = 0

        fun setBarcodeFormats(formats: Int): Builder {
            this.formats = formats
            return this
        }

        fun build(): BarcodeDetector = BarcodeDetector(formats)
    }
}
