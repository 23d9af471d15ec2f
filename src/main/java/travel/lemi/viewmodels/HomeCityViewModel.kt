/*
 * Shares a chosen City and a device Location between screens as two independent LiveData values,
 * with no clear method.
 */
package travel.lemi.viewmodels

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.City

class HomeCityViewModel : ViewModel()
{
    val selected = MutableLiveData<City>()

    val location = MutableLiveData<Location>()

    fun select(item: City)
    {
        this.selected.value = item
    }

    fun selectLocation(item: Location)
    {
        this.location.value = item
    }
}
