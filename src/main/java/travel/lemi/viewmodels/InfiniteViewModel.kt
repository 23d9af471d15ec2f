/*
 * Builds a paged LiveData feed of T items whose pages come from an InfiniteDataFactory set up from
 * the constructor arguments. Construction runs init, which passes a five-thread fetch pool to
 * LivePagedListBuilder, so articleLiveData is ready as soon as the object exists. onCleared shuts
 * that pool down.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import travel.lemi.datasource.factory.InfiniteDataFactory

class InfiniteViewModel<T>(
        val token: String,
        private val scope: Int,
        private val clazz: Class<T>,
        private var filter: String? = null,
        private var postTimeline: Boolean? = false,
        val userId: String
) : ViewModel(){

    lateinit var articleLiveData: LiveData<PagedList<T>>
    private lateinit var executor: Executor

    init {
        init()
    }

    private fun init(){
        // A pool of five threads runs page fetches off the main thread. The screens build this
        // view model directly, so it is never cleared; idle threads therefore end after a minute.
        executor = ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())
            .apply { allowCoreThreadTimeOut(true) }
        val articleDataFactory = InfiniteDataFactory(token, scope,clazz,filter,postTimeline, userId)

        // Without placeholders the list holds only loaded items. The first load asks for about 10
        // items and each later page for 20.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(10)
            .setPageSize(20)
            .build()

        articleLiveData = LivePagedListBuilder(articleDataFactory, config)
            .setFetchExecutor(executor)
            .build()
    }

    override fun onCleared() {
        super.onCleared()
        (executor as? ExecutorService)?.shutdown()
    }
}
