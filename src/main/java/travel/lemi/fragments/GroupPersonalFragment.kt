/*
 * Lists the members of one group by fetching them with the stored auth token and rendering them
 * through the inherited people screen. The group id comes from navigation arguments in onCreate,
 * so getData and navigation depend on it being set first. Tapping a user routes either to that
 * user's page or to one of two profile modes, depending on how Auth matches the username to the
 * signed-in identity.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.navigateSafely

class GroupPersonalFragment : BasePeopleFragment() {

    /**
     * Set only in onCreate; since it is lateinit, reading it earlier throws.
     */
    private lateinit var mGroupId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle becomes an empty one, which makes fromBundle throw because
        // groupId is required.
        val args = GroupPersonalFragmentArgs.fromBundle(arguments ?: Bundle())
        mGroupId = args.groupId
    }

    override fun gotoUser(user: User) {
        // A null result from Auth.isMe leads to no navigation.
        when (Auth.isMe(context, user.username)) {
            Identity.NOT_ME -> {
                val action = GroupPersonalFragmentDirections.groupPersonalToUser(user.username)
                navigateSafely(
                    navController = findNavController(),
                    direction = action
                )
            }
            Identity.IS_ME -> {
                val action = GroupPersonalFragmentDirections.groupPersonalToProfile(
                    isUniversalPersonal = false
                )
                navigateSafely(
                    navController = findNavController(),
                    direction = action
                )
            }
            Identity.IS_ME_PERSONAL -> {
                val action = GroupPersonalFragmentDirections.groupPersonalToProfile(
                    isUniversalPersonal = true
                )
                navigateSafely(
                    navController = findNavController(),
                    direction = action
                )
            }
            null -> {}
        }
    }

    /**
     * Only records the tap as a flag on the host activity; the cast requires the host to be a
     * MainActivity.
     */
    override fun onTapFollowUser() {
        (activity as MainActivity).didTapFollowUser = true
    }

    override fun getData() {
        val token = Auth.getToken(context)
        // Without a token nothing is fetched and the spinner is left unchanged.
        if (token != null) {
            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
            // The request runs on the io scheduler and results arrive on the main thread so views
            // can be updated; the subscription is kept in calls.
            calls.add(ApiManager.getGroupMembersPersonal(token, mGroupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ users ->
                    renderUsers(users)
                    // The empty-state text shows only when the returned list has no users.
                    checkIfEmpty(users.isEmpty())
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                }, { error: Throwable ->
                    ExceptionUtil.handleError(error)
                    println(error.message)
                    // The spinner is hidden on failure too, so an error never leaves it visible.
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                })
            )
        }
    }

    private fun checkIfEmpty(isEmpty: Boolean) {
        viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).apply {
            visibility = if(isEmpty) View.VISIBLE else View.GONE
        }
    }

    override fun getLayout(): Int =
        R.layout.fragment_group_personal
}
