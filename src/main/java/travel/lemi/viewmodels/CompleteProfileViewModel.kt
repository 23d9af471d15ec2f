/*
 * Keeps a birthday month and day chosen while completing a profile, and hasBirthday reports true
 * only when both are set.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CompleteProfileViewModel : ViewModel()
{
    val birthdayDay = MutableLiveData<Int>()
    val birthdayMonth = MutableLiveData<Int>()

    /**
     * Either argument may be null, which makes hasBirthday false.
     */
    fun setBirthDay(month: Int?, day: Int?)
    {
        this.birthdayMonth.value = month
        this.birthdayDay.value = day
    }

    fun hasBirthday() : Boolean
    {
        return this.birthdayDay.value != null && this.birthdayMonth.value != null
    }

    fun clear()
    {
        this.birthdayDay.value = null
        this.birthdayMonth.value = null
    }
}
