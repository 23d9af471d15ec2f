/*
 * Lists the followers of one user on the shared people screen, reading the target userId and
 * optional username from the fragment arguments at creation. getData picks either the signed-in
 * user's own followers endpoint or the per-user one, then renders the result on the main thread
 * while toggling a loading spinner and an empty-state message. Taps on a user lead either to the
 * own profile or to another user's page through FollowersFragmentDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import androidx.navigation.fragment.findNavController
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.navigateSafely

class FollowersFragment : travel.lemi.fragments.BasePeopleFragment() {
    override fun getLayout(): Int {
        return R.layout.fragment_followers
    }

    private lateinit var userId: String
    private var userName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, the empty bundle still reaches fromBundle, which throws because
        // userId is required.
        val args = arguments ?: Bundle()
        userId = FollowersFragmentArgs.fromBundle(args).userId
        userName = FollowersFragmentArgs.fromBundle(args).username
    }

    override fun gotoUser(user: User) {
        val identity = Auth.isMe(context, user._id)

        // Self identities open the own profile, with isUniversalPersonal true only for the personal one. Any
        // other identity leaves the screen unchanged.
        when(identity) {
            Identity.IS_ME -> {
                navigateSafely(findNavController(), FollowersFragmentDirections.followersToProfile(false))
            }
            Identity.IS_ME_PERSONAL -> {
                navigateSafely(findNavController(), FollowersFragmentDirections.followersToProfile(true))
            }
            Identity.NOT_ME -> {
                navigateSafely(findNavController(), FollowersFragmentDirections.followersToUser(user.username))
            }

            else -> {
            }
        }
    }

    /**
     * This only records the tap on the host activity, and it relies on that host being
     * MainActivity; any other host makes the cast throw ClassCastException.
     */
    override fun onTapFollowUser() {
        (activity as MainActivity).didTapFollowUser = true
    }

    override fun getData() {
        val token = Auth.getToken(context)
        val user = Auth.user(context)
        // When no user is stored, null never equals the non-null userId, so the request falls
        // through to the per-user endpoint.
        val isMe = user?._id == this.userId

        // Without a token, nothing is requested and the spinner is never shown.
        if (token != null) {
            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
            if (isMe) {
                // The own-profile endpoint needs only the token; the call runs on the io
                // scheduler, and its result is handled on the main thread, where views may be
                // touched.
                val call = ApiManager.getFollowersMe(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ users ->

                            renderUsers(users)
                            checkIfEmpty(users.isEmpty())

                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        }) { error ->
                            ExceptionUtil.handleError(error)

                            println(error.message)
                            // An error hides the spinner as well but leaves the empty-state
                            // message as it was.
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        }

                // The subscription is kept in the inherited calls list alongside this screen's
                // other requests.
                calls.add(call)

            } else {
                val call = ApiManager.getFollowers(token, userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ users ->

                            renderUsers(users)
                            checkIfEmpty(users.isEmpty())

                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        }) { error ->
                            ExceptionUtil.handleError(error)

                            println(error.message)
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        }

                calls.add(call)
            }
        }
    }

    private fun checkIfEmpty(isEmpty: Boolean) {
        // The message is visible only for an empty list, but its text is set in either case.
        viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility = if (isEmpty)
            View.VISIBLE
        else
            View.GONE

        // A null userName selects the own-profile wording; otherwise the same name is substituted
        // into both format arguments of the other-profile string.
        viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).text = if (userName == null)
            getString(R.string.own_profile_no_followers_text)
        else
            getString(R.string.other_profile_no_followers_text, userName, userName)
    }
}
