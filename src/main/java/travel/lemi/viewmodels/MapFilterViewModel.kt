/*
 * Holds three string lists of map filters: audience, post types and categories. setFilters
 * replaces all three together, publishing audience first.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MapFilterViewModel : ViewModel(){

    val audienceFilter = MutableLiveData<List<String>>()
    val postTypesFilter = MutableLiveData<List<String>>()
    val categoriesFilter = MutableLiveData<List<String>>()

    fun setFilters(audience: List<String>, postTypes: List<String>, categories: List<String>){
        audienceFilter.value = audience
        postTypesFilter.value = postTypes
        categoriesFilter.value = categories
    }
}
