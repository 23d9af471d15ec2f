/*
 * Hands each non-null value to the wrapped observer once, then posts null to clear it; the wrapper
 * filters that null out.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class SelectSingleLiveData<T> : MutableLiveData<T?>() {
    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        super.observe(owner, Observer {
            it?.let {
                observer.onChanged(it)
                postValue(null)
            }
        })
    }
}
