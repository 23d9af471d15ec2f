/*
 * Feeds the Paging library page by page from one of three API sources: the user timeline, a post
 * feed or lists. Paging calls loadInitial once for page 0, then calls loadAfter with the key each
 * page returned. Both methods pick the source by the same rule and hand the rows back through the
 * callback. Each fetch helper builds its own request, subscribes and returns the list it filled,
 * or null when building or subscribing throws.
 */
package travel.lemi.datasource

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.paging.PageKeyedDataSource
import io.reactivex.disposables.CompositeDisposable
import travel.lemi.App
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.LemiList
import travel.lemi.models.Post
import travel.lemi.util.ExceptionUtil

/**
 * Pages are keyed by page index, and the offset sent to the API is index × 20 (index × 30 for the
 * timeline). When postTimeline is true it wins over clazz.
 */
class InfiniteDataSource<T>(val token : String,private val scope : Int, private val clazz : Class<T>, private var filter: String?, private var postTimeline: Boolean? = false, val userId : String) : PageKeyedDataSource<Int, T>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, T>) {
        // The branch order decides the source: the timeline flag first, then Post, then LemiList.
        // Any other class throws, here and in loadAfter.
        when {
            // This branch is checked before clazz. The cast below is unchecked because of type
            // erasure, so T must be Post for the rows to be read as T.
            postTimeline == true -> {
                val dataList: List<Post>? = timelineCall(0)
                if (dataList != null && dataList.isNotEmpty()) {
                    // Only a non-empty page reaches the callback. The previous key is null, so
                    // Paging never calls loadBefore. Next key 1 makes the first loadAfter ask for
                    // offset 20, or 30 on the timeline.
                    callback.onResult(dataList as List<T>, null, 1)
                }
            }
            clazz == Post::class.java -> {
                val dataList: List<Post>? = feedCall(0)
                if (dataList != null && dataList.isNotEmpty()) {
                    callback.onResult(dataList as List<T>, null, 1)
                }
            }
            clazz == LemiList::class.java -> {
                val dataList: List<LemiList>? = listCall(0)
                if (dataList != null && dataList.isNotEmpty()) {
                    callback.onResult(dataList as List<T>, null, 1)
                }
            }
            else -> throw Exception("The classes that can be used for this purpose are Post and LemiList")
        }

    }

    /**
     * With a null previous key from loadInitial, there is no earlier page to fetch.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
        when {
            postTimeline == true -> {
                // On the timeline, key 3 gives offset 90 and next key 4, with 30 rows per page to
                // match timelineCall.
                val dataList: List<Post>? = timelineCall(params.key*30)
                if (dataList != null && dataList.isNotEmpty()) {
                    callback.onResult(dataList as List<T>, params.key+1)
                }
            }
            clazz == Post::class.java -> {
                // Key 3 gives offset 60 and next key 4, with 20 rows per page.
                val dataList: List<Post>? = feedCall(params.key * 20)
                if (dataList != null && dataList.isNotEmpty()) {
                    callback.onResult(dataList as List<T>, params.key + 1)
                }
            }
            clazz == LemiList::class.java -> {
                val dataList: List<LemiList>? = listCall(params.key * 20)
                if (dataList != null && dataList.isNotEmpty()) {
                    callback.onResult(dataList as List<T>, params.key + 1)
                }
            }
            else -> throw Exception("The classes that can be used for this purpose are Post and LemiList")
        }

    }


    /**
     * Returns whatever the list holds when subscribe returns. It returns null only if building or
     * subscribing throws. Errors sent to the error handler are logged and shown on the main
     * thread, and leave the list empty.
     */
    private fun feedCall(offset :Int): List<Post>? {
        try {
            val disposable = CompositeDisposable()
            val dataList = mutableListOf<Post>()
            disposable.add(
                    ApiManager.getPosts(token, scope, offset, 20, filter).subscribe({
                           if(it.isNotEmpty()) {
                               dataList.addAll(it)
                           }else{
                               Log.d("list Empty ", "No data found.")
                           }
                    }, {
                        Log.d("list", "No data found.${it.message}")
                        // The error is handed to handleError on the main thread, whatever thread
                        // the error callback runs on.
                        Handler(Looper.getMainLooper()).post { ExceptionUtil.handleError(it) }
                    }))
            return dataList
        }catch (e: Exception){

            return null

        }


    }

    /**
     * Fetches 30 timeline posts for userId starting at offset, and ignores scope and filter. It
     * fills and returns its list the same way as feedCall, including null when building or
     * subscribing throws.
     */
    private fun timelineCall(offset :Int): List<Post>? {
        try {
            val disposable = CompositeDisposable()
            val dataList = mutableListOf<Post>()
            Auth.user(App.context)
            disposable.add(
                    ApiManager.getPostsData(token,userId ,offset,30).subscribe({
                        if(it.isNotEmpty()) {
                            dataList.addAll(it)
                        }else{
                            Log.d("list Empty ", "No data found.")
                        }
                    }, {
                        Log.d("list", "No data found.${it.message}")
                        Handler(Looper.getMainLooper()).post { ExceptionUtil.handleError(it) }
                    }))
            return dataList
        }catch (e: Exception){

            return null

        }


    }
    /**
     * Follows the same pattern as feedCall for lists, but rows are added without an empty check
     * and errors are logged under an empty tag.
     */
    private fun listCall(offset :Int): List<LemiList>? {
        try {
            val disposable = CompositeDisposable()
            val dataList = mutableListOf<LemiList>()
            // getLists takes the page size before filter and the offset last, which differs from
            // the argument order of getPosts.
            disposable.add(
                    ApiManager.getLists(token, scope, 20, filter, offset).subscribe( {
                        dataList.addAll(it)
                    }, {
                        Log.e("", "$it")
                        Handler(Looper.getMainLooper()).post { ExceptionUtil.handleError(it) }
                    }))
            return dataList
        }catch (e: Exception){

            return null

        }
    }

}
