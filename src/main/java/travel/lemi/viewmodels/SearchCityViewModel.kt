/*
 * Shares the city chosen in search; select sets the value directly, so call it on the main thread.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.City

class SearchCityViewModel : ViewModel() {
    val selected = MutableLiveData<City>()

    fun select(item: City) {
        selected.value = item
    }
}
