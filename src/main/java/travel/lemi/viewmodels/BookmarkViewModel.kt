/*
 * Shares a list of bookmarked LemiList items between screens through one LiveData.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.LemiList

class BookmarkViewModel: ViewModel() {

    val bookmarks = MutableLiveData<MutableList<LemiList>>()

    fun set(lists: MutableList<LemiList>)
    {
        this.bookmarks.value = lists
    }

    /**
     * Removes the item in place from the held list, and does nothing before set has been called.
     */
    fun removeItem(lemiList: LemiList)
    {
        this.bookmarks.value?.remove(lemiList)
    }

}
