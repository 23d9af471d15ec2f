/*
 * Shows the business members of one group. onCreate reads the group id from the fragment arguments
 * into mGroupId, and getData uses it, so getData must not run before onCreate. getData fetches the
 * members with the stored auth token on an IO thread, then on the main thread renders them and
 * sets the loading spinner and the empty-state label. gotoUser sends a tapped member either to
 * that user's page or to the viewer's own profile.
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

class GroupBusinessFragment : BasePeopleFragment() {

    private lateinit var mGroupId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments an empty Bundle is passed, and fromBundle then throws
        // IllegalArgumentException because "groupId" is missing.
        mGroupId = GroupBusinessFragmentArgs.fromBundle(arguments ?: Bundle()).groupId
    }

    override fun gotoUser(user: User) {
        // IS_ME_PERSONAL opens the profile with isUniversalPersonal true and IS_ME with false. Any
        // other result does nothing. On NOT_ME, a null username throws at the !!.
        when (Auth.isMe(context, user._id)) {
            Identity.NOT_ME -> findNavController()
                .navigateSafely(GroupBusinessFragmentDirections.groupBusinessToUser(user.username!!))

            Identity.IS_ME -> findNavController().navigateSafely(
                    GroupBusinessFragmentDirections.groupBusinessToProfile(false)
                )

            Identity.IS_ME_PERSONAL -> findNavController().navigateSafely(
                    GroupBusinessFragmentDirections.groupBusinessToProfile(true)
                )

            else -> return
        }
    }

    /**
     * The cast throws ClassCastException if the hosting activity is not a MainActivity.
     */
    override fun onTapFollowUser() {
        (activity as MainActivity).didTapFollowUser = true
    }

    override fun getData() {
        // With no token, nothing is requested and the spinner stays as it was.
        Auth.getToken(context)?.let { authToken ->
            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
            // The subscription is kept in calls.
            calls.add(
                ApiManager.getGroupMembersBusiness(authToken, mGroupId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        renderUsers(response)
                        // An empty list shows the empty-state label and a non-empty one hides it.
                        checkIfEmpty(response.isEmpty())
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                            View.GONE
                    }, { error ->
                        ExceptionUtil.handleError(error)
                        // On failure the spinner is hidden, but the empty-state label keeps its
                        // previous visibility.
                        println(error.message)
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                            View.GONE
                    })
            )
        }
    }

    private fun checkIfEmpty(isEmpty: Boolean) {
        val viewEmptyState = viewOfLayout.findViewById<TextView>(R.id.tv_empty_state)
        viewEmptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun getLayout(): Int {
        return R.layout.fragment_group_business
    }

}
