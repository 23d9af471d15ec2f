/*
 * Pairs a bitmap with a credit string; it is not Parcelable.
 */
package travel.lemi.models

import android.graphics.Bitmap

data class GooglePicture(val bitmap: Bitmap, val credit:String)
