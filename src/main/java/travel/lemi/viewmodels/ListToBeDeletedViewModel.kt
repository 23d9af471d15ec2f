/*
 * Shares one selected LemiList between screens through LiveData, and clear resets the selection to
 * null.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.LemiList

class ListToBeDeletedViewModel : ViewModel()
{
    val selected = MutableLiveData<LemiList>()

    fun select(item: LemiList)
    {
        this.selected.value = item
    }

    fun clear()
    {
        this.selected.value = null
    }
}
