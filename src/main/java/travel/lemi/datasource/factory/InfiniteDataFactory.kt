/*
 * Builds a fresh InfiniteDataSource with the same settings each time Paging asks for one, as it
 * does after every invalidation.
 */
package travel.lemi.datasource.factory

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import travel.lemi.datasource.InfiniteDataSource

class InfiniteDataFactory<V> (private val token : String,private val scope : Int,private val  clazz : Class<V>,private var filter: String? = null,private var postTimeline: Boolean? = false,private val userId : String) : DataSource.Factory<Int, V>() {

    private lateinit var feedDataSource : InfiniteDataSource<V>
    private val mutableLiveData = MutableLiveData<InfiniteDataSource<V>>()
    fun getToken() = token
    fun getUserId() = userId

    /**
     * The newest source is kept in feedDataSource and posted to mutableLiveData. postValue lets
     * create run off the main thread.
     */
    override fun create(): DataSource<Int, V> {
        feedDataSource = InfiniteDataSource(getToken(),scope, clazz,filter,postTimeline,userId)
        mutableLiveData.postValue(feedDataSource)
        return feedDataSource
    }

}
