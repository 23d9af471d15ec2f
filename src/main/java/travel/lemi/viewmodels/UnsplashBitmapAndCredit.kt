/*
 * Pairs an Unsplash image bitmap with its credit string as one value.
 */
package travel.lemi.viewmodels

import android.graphics.Bitmap

data class UnsplashBitmapAndCredit(val bitmap: Bitmap, val credit: String)
