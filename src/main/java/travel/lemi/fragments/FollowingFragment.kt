/*
 * Shows the users that one user follows, with a search box that filters that list by name.
 * onCreate reads the target user id and optional display name from the navigation arguments, and
 * the getData override fetches the list through ApiManager. The full result is stored in mUsers
 * before it is rendered. Search text passes through a debounced Rx stream into filterData, which
 * rebuilds the adapter contents from mUsers, so filtering has nothing to work on until a fetch has
 * succeeded. Every Rx subscription is added to the shared calls collection, and taps route by the
 * result of Auth.isMe.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.navigateSafely

class FollowingFragment : BasePeopleFragment() {

    private lateinit var mUserId : String
    private var mUserName : String? = null
    companion object {
        private const val FRAGMENT_DIALOG = "fragment_dialog"
    }

    private var mUsers: List<User>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An absent arguments bundle is swapped for an empty one, so a missing argument surfaces
        // as IllegalArgumentException from fromBundle rather than as a null pointer.
        val safeArgs: FollowingFragmentArgs = FollowingFragmentArgs.fromBundle(arguments ?: Bundle())

        mUserId = safeArgs.userId
        // A null name selects the own-profile wording for the empty-state text in fetchFollowing.
        mUserName = safeArgs.username
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        // Reaches into the SearchView's inner text field through the platform id search_src_text
        // so the query text can be recoloured.
        val searchTextView = viewOfLayout.findViewById<SearchView>(R.id.sv_users).findViewById<TextView>(R.id.search_src_text)
        context?.let { searchTextView.setTextColor(ContextCompat.getColor(it, R.color.space700)) }
        // The create block runs on subscription and installs the query listener, which keeps the
        // emitter, so every text change and every submit is pushed into the stream.
        calls.add(Observable.create<String> {
            viewOfLayout.findViewById<androidx.appcompat.widget.SearchView>(R.id.sv_users).setOnQueryTextListener(object : SearchView.OnQueryTextListener{
                override fun onQueryTextChange(newText: String?): Boolean {
                    it.onNext(newText?.trim() ?: "")
                    // Returning false leaves the SearchView's default handling in place.
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    it.onNext(query?.trim() ?: "")
                    return false
                }

            })
        }.map{
            it.trim()
        }.debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe {
            filterData(it)
        })
    }

    private fun setUpView(){
        viewOfLayout.findViewById<androidx.appcompat.widget.SearchView>(R.id.sv_users).visibility = View.VISIBLE
    }

    override fun getLayout(): Int {
        return R.layout.fragment_following
    }

    override fun gotoUser(user: User) {
        // Any Identity value other than the three handled here falls into the empty else branch,
        // so the tap does nothing.
        when(Auth.isMe(App.context, user._id)){
            Identity.NOT_ME -> {
                findNavController().navigateSafely(FollowingFragmentDirections.followingToUser(user.username))
            }
            Identity.IS_ME -> {
                findNavController().navigateSafely(FollowingFragmentDirections.followingToProfile(false))
            }
            // True is passed as isUniversalPersonal to the profile destination.
            Identity.IS_ME_PERSONAL -> {
                findNavController().navigateSafely(FollowingFragmentDirections.followingToProfile(true))
            }
            else -> {

            }
        }
    }

    /**
     * The cast throws ClassCastException if this fragment is hosted by anything other than
     * MainActivity.
     */
    override fun onTapFollowUser(){
        (activity as MainActivity).didTapFollowUser = true
    }

    override fun onTapAvatar(user: User) {
        when(Auth.isMe(App.context, user.username)){
            Identity.NOT_ME -> {
                findNavController().navigateSafely(FollowingFragmentDirections.followingToUser(user.username))
            }
            Identity.IS_ME -> {
                findNavController().navigateSafely(FollowingFragmentDirections.followingToProfile(false))
            }
            Identity.IS_ME_PERSONAL -> {
                findNavController().navigateSafely(FollowingFragmentDirections.followingToProfile(true))
            }
            else -> {

            }
        }
    }

    override fun getData() {
        fetchFollowing()
    }

    private fun fetchFollowing() {
        // Without a token the method returns before showing the spinner or making a request, so
        // the list stays unrendered.
        val token = Auth.getToken(context) ?: return
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        // The request runs on the io scheduler and its results are delivered on the main thread.
        calls.add(ApiManager.getFollowing(token,mUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ users ->
                mUsers = users
                // The unfiltered list is kept so that clearing the search can restore it.
                renderUsers(users)
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
                // A null name gives the own-profile text; otherwise the name is formatted into the
                // other-profile text.
                viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).text = if (mUserName == null ) getString(R.string.own_profile_no_following_text)    else getString( R.string.other_profile_no_following_text,mUserName)
            }, {
                // A failure shows the same empty-state message as an empty result and hides the
                // spinner.
                ExceptionUtil.handleError(it)
                println(it.message)
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility = View.VISIBLE
                viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).text = if (mUserName == null ) getString(R.string.own_profile_no_following_text)    else getString( R.string.other_profile_no_following_text,mUserName)
            }))
    }


    private fun filterData(string: String) {
        // An empty query restores the full list. If no fetch has succeeded yet, mUsers is null and
        // nothing changes.
        if(string.isEmpty()){
            mUsers?.let {
                mAdapter.swapData(
                    it,
                    showFollowButtons = true
                )
            }
            return
        }
        val newList = arrayListOf<User>()

        mUsers?.let {
            // When the fetched list is empty, the adapter is left as it is.
            if (it.isNotEmpty()) {
                for (user in it) {
                    // This is a case-insensitive substring match on name, so the query "ann"
                    // matches "Joanna".
                    if (user.name.contains(string, ignoreCase = true)) {
                        newList.add(user)
                    }
                }
                mAdapter.swapData(newList, showFollowButtons = true)
            }
        }
    }
}
