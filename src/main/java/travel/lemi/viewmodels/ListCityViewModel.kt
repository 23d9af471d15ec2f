/*
 * Shares a selected City between screens through one LiveData, with no way to clear it.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.City

class ListCityViewModel : ViewModel(){
    val selected = MutableLiveData<City>()

    fun select(item: City){
        this.selected.value = item
    }
}
