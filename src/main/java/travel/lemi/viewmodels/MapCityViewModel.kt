/*
 * Keeps map screen state: the selected City, camera position, selected MyItem, device location, a
 * GPS flag, and a list of added cities capped at ten. addCity and removeItem edit that list in
 * place and then reassign it so observers are notified.
 */
package travel.lemi.viewmodels

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.CameraPosition
import travel.lemi.models.City
import travel.lemi.models.MyItem

class MapCityViewModel : ViewModel()
{
    val selected = MutableLiveData<City>()

    val mapState = MutableLiveData<CameraPosition>()

    val selectedItem = MutableLiveData<MyItem>()

    val cityList = MutableLiveData<MutableList<City>>()

    val location = MutableLiveData<Location>()

    val gps = SingleLiveData<Boolean>()

    /**
     * Marks the city as selected before publishing it, so observers see the flag already set.
     */
    fun select(item: City)
    {
        item.selected = true
        this.selected.value = item
    }

    fun setGps(hasGps: Boolean)
    {
        this.gps.value = hasGps
    }

    fun setMapState(cameraPosition: CameraPosition)
    {
        this.mapState.value = cameraPosition
    }

    fun addCity(item : City)
    {
        item.selected = true

        if (this.cityList.value == null)
        {
            this.cityList.value = mutableListOf()
        }

        var b: City?  = null
        val list = this.cityList.value

        if (list != null)
        {
            // search from the end for a city with the same id
            val listIterator = list.listIterator(list.size)
            loop@ while (listIterator.hasPrevious())
            {
                val addedCity = listIterator.previous()

                if (addedCity.id == item.id)
                {
                    b = addedCity
                    break@loop
                }
            }

            // Adds a city only if its id is new and fewer than ten cities are held. With ten
            // cities an eleventh new id is ignored, and a repeated id is always skipped.
            if (b == null && list.size < 10)
            {
                this.cityList.value?.add(item)
                // Assigning the same list back makes LiveData dispatch it again, because changing
                // the list in place does not.
                this.cityList.value = this.cityList.value
            }
        }
    }

    fun removeItem(item: City)
    {
        this.cityList.value?.remove(item)
        this.cityList.value = this.cityList.value
    }

    /**
     * Leaves cityList and location untouched.
     */
    fun clear()
    {
        this.selected.value = null
        this.mapState.value = null
        this.selectedItem.value = null
        this.gps.value = null
    }
}
