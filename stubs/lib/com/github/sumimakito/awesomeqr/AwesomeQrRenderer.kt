// Stand-in for com.github.sumimakito.awesomeqr (AwesomeQRCode renderer), which is not served here: it renders
// the content as a plain QR code with ZXing core's QRCodeWriter (dark/light modules inside a border of the
// background colour). renderAsync runs synchronously on the calling thread, which the one caller allows.
package com.github.sumimakito.awesomeqr

import android.graphics.Bitmap
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object AwesomeQrRenderer {
    @JvmStatic
    fun renderAsync(
        renderOptions: RenderOption,
        resultCallback: (RenderResult) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        val result = try {
            RenderResult(render(renderOptions))
        } catch (e: Exception) {
            errorCallback(e)
            return
        }
        resultCallback(result)
    }

    private fun render(options: RenderOption): Bitmap {
        val size = options.size
        val inner = size - 2 * options.borderWidth
        val matrix = QRCodeWriter().encode(
            options.content, BarcodeFormat.QR_CODE, inner, inner, mapOf(EncodeHintType.MARGIN to 0)
        )
        val pixels = IntArray(size * size) { options.color.background }
        for (y in 0 until minOf(matrix.height, inner)) {
            for (x in 0 until minOf(matrix.width, inner)) {
                pixels[(y + options.borderWidth) * size + x + options.borderWidth] =
                    if (matrix.get(x, y)) options.color.dark else options.color.light
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
