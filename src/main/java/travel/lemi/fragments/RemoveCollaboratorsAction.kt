/*
 * Removes all collaborators from the fragment's list through the API, then updates the settings
 * screen. invoke joins the current collaborator ids, sends them with
 * ApiManager.updateCollaborators on the io scheduler and handles the reply on the main thread; the
 * subscription is kept in fragment.calls.
 */
package travel.lemi.fragments

import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.ExceptionUtil

class RemoveCollaboratorsAction(private val fragment: ListSettingsFragment, private val collabSwitch: CompoundButton) : () -> Unit {

    override fun invoke() {
        // With no auth token, nothing is sent.
        val token = Auth.getToken(fragment.context) ?: return

        // Comma-separated ids of all current collaborators
        val bob = StringBuilder()
        // Requires fragment.list and its collaborators to be non-null; !! throws otherwise.
        for (collaborator in fragment.list!!.collaborators!!) {
            bob.append(collaborator._id)
            bob.append(",")
        }
        // Drops the trailing comma: ids a and b give "a,b," then "a,b".
        val bobby = bob.toString().dropLast(1)

        fragment.calls.add(ApiManager.updateCollaborators(token, fragment.list!!._id, "", bobby)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Set before isChecked changes, so it is already true when the switch's
                    // listener runs.
                    fragment.wasSwitchProgrammaticallyInvoked = true
                    val group = fragment.viewOfLayout.findViewById<Group>(R.id.viewCollaboratorGroup)
                    group.visibility = View.GONE
                    collabSwitch.isChecked = false
                    fragment.list!!.collaborators = null
                    fragment.showCollabExplanation()
                    Toast.makeText(fragment.context, "Collaborators removed", Toast.LENGTH_SHORT).show()
                }, {
                    ExceptionUtil.handleError(it)
                    Toast.makeText(fragment.context, "Failed to remove collaborators", Toast.LENGTH_SHORT).show()
                }))
    }
}
