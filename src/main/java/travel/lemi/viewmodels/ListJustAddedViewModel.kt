/*
 * Passes a selected LemiList and a LemiList marked for deletion between screens.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.LemiList

class ListJustAddedViewModel : ViewModel()
{
    val selected = MutableLiveData<LemiList>()

    val delete = MutableLiveData<LemiList>()

    fun setDeletedItem(item: LemiList?)
    {
        this.delete.value = item
    }

    fun select(item: LemiList)
    {
        this.selected.value = item
    }

    /**
     * Resets only the selection. A pending delete is cleared by passing null to setDeletedItem.
     */
    fun clear()
    {
        this.selected.value = null
    }
}
