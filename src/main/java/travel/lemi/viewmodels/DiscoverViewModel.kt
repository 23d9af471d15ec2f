/*
 * Remembers the Discover screen's chosen lists scope, feed scope and tab position so they survive
 * configuration changes. Each value has its own setter and its own clear, and clear resets all
 * three.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.Scope

class DiscoverViewModel : ViewModel(){
    val selectedListsScope = MutableLiveData<Scope>()
    val selectedFeedScope = MutableLiveData<Scope>()
    /**
     * Null until setTabPosition is called, and null again after clearTabPosition or clear.
     */
    val selectedTabPosition = MutableLiveData<Int>()

    fun setTabPosition(tabPosition: Int){
        selectedTabPosition.value = tabPosition
    }

    fun selectedListsScope(scope: Scope){
        selectedListsScope.value = scope
    }

    fun selectedFeedScope(scope: Scope){
        selectedFeedScope.value = scope
    }

    fun clearListsScope(){
        selectedListsScope.value = null
    }

    fun clearFeedScope(){
        selectedFeedScope.value = null
    }

    fun clearTabPosition(){
        selectedTabPosition.value = null
    }

    fun clear()
    {
        this.selectedListsScope.value = null
        this.selectedFeedScope.value = null
        this.selectedTabPosition.value = null
    }
}
