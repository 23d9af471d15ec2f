package travel.lemi.viewmodels

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.CameraPosition
import travel.lemi.models.City
import travel.lemi.models.MyItem

class MapSelectCityViewModel : ViewModel() {
    /** The city selected by the user. */
    val selected = MutableLiveData<City>()

    /** The current camera position of the map. */
    val mapState = MutableLiveData<CameraPosition>()

    /** The map marker that is currently clicked. */
    val selectedItem = MutableLiveData<MyItem>()

    /** List of cities. When a new city is selected, it is added to the list (at most 10, no duplicates). */
    val cityList = MutableLiveData<MutableList<City>>()

    /** User's current location. */
    val location = MutableLiveData<Location>()

    val gps = SelectSingleLiveData<Boolean>()

    /**
     * Sets the flag before publishing, so observers already see the city marked as selected.
     */
    fun select(item: City) {
        item.selected = true
        selected.value = item
    }

    fun setGps(enabled: Boolean) {
        gps.value = enabled
    }

    fun setMapState(cameraPosition: CameraPosition) {
        mapState.value = cameraPosition
    }

    /**
     * Selects the city, then appends it unless a city with the same id is already listed or the
     * list already holds 10.
     */
    fun addCity(item: City) {
        select(item)
        item.selected = true
        if (cityList.value == null) {
            cityList.value = mutableListOf()
        }
        val cities = cityList.value ?: return
        if (cities.findLast { city -> city.id == item.id } == null && cities.size < 10) {
            cityList.value?.add(item)
            // Reassigning the same list notifies observers; adding to it alone does not.
            cityList.value = cityList.value
        }
    }

    fun removeItem(item: City) {
        cityList.value?.remove(item)
        // Same reassignment so observers see the removal.
        cityList.value = cityList.value
    }

    /**
     * The city list and location are left as they are.
     */
    fun clear() {
        selected.value = null
        mapState.value = null
        selectedItem.value = null
        gps.value = null
    }
}
