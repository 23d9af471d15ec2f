// Stand-in for com.google.android.gms.vision.barcode (Mobile Vision, Google Play services), which can't run here
// and needs a camera: one barcode read from a frame.
package com.google.android.gms.vision.barcode

class Barcode(val displayValue: String) {
    companion object {
        const val CODE_128 = 1
        const val CODE_39 = 2
        const val QR_CODE = 256
    }
}
