/*
 * Carries an UnsplashBitmapAndCredit chosen for a list screen, and clear nulls it.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ListFragmentViewModel : ViewModel()
{
    val bitmap = MutableLiveData<UnsplashBitmapAndCredit>()
    /**
     * Both counters start as null references, and nothing in this class creates them.
     */
    var listSize : MutableLiveData<Int>? = null
    var lastVisibleItem : MutableLiveData<Int>? = null

    fun select(item: UnsplashBitmapAndCredit)
    {
        this.bitmap.value = item
    }

    fun clear()
    {
        this.bitmap.value = null
    }
}
