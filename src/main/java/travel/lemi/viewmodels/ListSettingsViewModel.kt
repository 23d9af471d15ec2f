/*
 * Shares one ListPrivacy value between screens through a LiveData: setValue publishes a new value
 * and clear sets it to null.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.ListPrivacy

class ListSettingsViewModel : ViewModel()
{
    var listPrivacy : MutableLiveData<ListPrivacy> = MutableLiveData()

    fun setValue(list: ListPrivacy){
        listPrivacy.value = list
    }

    fun clear()
    {
        this.listPrivacy.value = null
    }

}
