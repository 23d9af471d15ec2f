/*
 * Shows a two-column grid of lists fetched from the server for someId and sets the activity title
 * to moduleName. Tapping a list opens it, and toggling its like sends the new state to the server.
 * onCreate reads the navigation arguments, and onCreateView builds the view and adapter once, then
 * loads data through getSeeAllLists. That method fills the adapter and hides the spinner. Every
 * request is kept in calls, and onDestroy disposes of them all together.
 */
package travel.lemi.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_see_all_list.view.*
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.SeeAllListAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

class SeeAllListFragment : Fragment() {

    /**
     * Holds every request still running so onDestroy can dispose of them in one step; clear leaves
     * the container usable, unlike dispose.
     */
    private val calls: CompositeDisposable = CompositeDisposable()

    private lateinit var mAdapter: SeeAllListAdapter

    private lateinit var someId: String
    private lateinit var moduleName: String

    /**
     * Kept across onCreateView calls so a fragment coming back from the back stack reuses its
     * view; getSeeAllLists reaches the spinner through this field, so it must be assigned before
     * any load starts.
     */
    private lateinit var viewOfLayout: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments at all, the empty Bundle makes fromBundle throw
        // IllegalArgumentException for the missing someId, so a bad navigation fails here rather
        // than later.
        val args: SeeAllListFragmentArgs = SeeAllListFragmentArgs.fromBundle(arguments ?: Bundle())
        someId = args.someId
        moduleName = args.moduleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated only once and reused afterwards; the lists are reloaded each time
        if (this::viewOfLayout.isInitialized) {
            // The spinner is not made visible on this path, so the reload quietly replaces the
            // grid contents when the response arrives.
            getSeeAllLists(someId)
            return viewOfLayout
        }
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_see_all_list, container, false)
        viewOfLayout = view
        // A tap navigates with the list's _id, no card to scroll to, willScrollToFirst false and
        // no city or country; a like toggle passes the checkbox state straight to likedList.
        mAdapter = SeeAllListAdapter(onTapList = {
            navigateSafely(findNavController(), SeeAllListFragmentDirections.seeAllListToList(it._id, null, false, null, null))
        }, onTapLiked = { list, checked ->
            likedList(checked, list._id)
        })
        view.rv.layoutManager = GridLayoutManager(requireContext(), 2)
        view.rv.adapter = mAdapter
        val spinner: ProgressBar = view.loadingSpinner
        spinner.visibility = View.VISIBLE
        getSeeAllLists(someId)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the host activity is anything other than
        // MainActivity.
        val activity: MainActivity = this.activity as MainActivity
        activity.updateTitle(moduleName)
    }

    /**
     * Each exit path hides the spinner: offline shows a toast, a missing token gives up without a
     * message, success swaps in the data, and failure goes to ExceptionUtil.
     */
    private fun getSeeAllLists(someId: String) {
        val context: Context = requireContext()
        if (!context.isConnected) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG)
                .show()
            viewOfLayout.loadingSpinner.visibility = View.GONE
            return
        }
        val token: String = Auth.getToken(context) ?: run {
            viewOfLayout.loadingSpinner.visibility = View.GONE
            return
        }
        calls.add(
            ApiManager.getSeeAllLists(token, someId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    mAdapter.swapList(response.data)
                    val spinner: ProgressBar = viewOfLayout.loadingSpinner
                    spinner.visibility = View.GONE
                }, { error ->
                    ExceptionUtil.handleError(error)
                    val spinner: ProgressBar = viewOfLayout.loadingSpinner
                    spinner.visibility = View.GONE
                })
        )
    }

    // Sends the like / unlike of a list to the server
    private fun likedList(like: Boolean, listId: String) {
        // Without a token the like is dropped silently; unlike getSeeAllLists there is no
        // connectivity check, so an offline request simply fails into handleError.
        val token: String = Auth.getToken(context) ?: return
        Log.i(TAG, "${if (like) "liking" else "unliking"} list $listId")
        // The same event name is logged for both liking and unliking.
        FindsAnalytics.logEvent("like_list")
        calls.add(
            ApiManager.likeList(token, listId, if (like) 1 else 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    println("liked list!")
                }, { error ->
                    ExceptionUtil.handleError(error)
                    println(error.message)
                })
        )
    }

    override fun onDestroy() {
        // Disposing here stops pending callbacks from updating the adapter or spinner after the
        // fragment is gone.
        calls.clear()
        super.onDestroy()
    }

    companion object {
        private const val TAG: String = "SeeAllListFragment"
    }
}
