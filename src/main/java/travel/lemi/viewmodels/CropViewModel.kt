/*
 * Holds an original or a cropped bitmap for a crop flow: each select method sets one and nulls the
 * other, and clear empties both.
 */
package travel.lemi.viewmodels

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CropViewModel : ViewModel()
{
    val original = MutableLiveData<Bitmap>()

    val cropped = MutableLiveData<Bitmap>()

    fun selectOriginal(item : Bitmap)
    {
        this.original.value = item
        this.cropped.value = null
    }

    fun selectCropped(item: Bitmap)
    {
        this.cropped.value = item
        this.original.value = null
    }

    fun clear()
    {
        this.cropped.value = null
        this.original.value = null
    }
}
