/*
 * Shares the selected user with observers; select sets the value directly, so call it on the main
 * thread.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.User

class UserViewModel: ViewModel() {
    val selected = MutableLiveData<User>()

    fun select(user: User) {
        selected.value = user
    }
}
