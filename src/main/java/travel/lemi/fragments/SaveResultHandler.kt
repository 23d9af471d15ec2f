/*
 * Handles the outcome of a save from the post details screen. The loading spinner is hidden
 * whether or not the save succeeded. On failure, the save-draft and post buttons are shown again
 * so both actions can be used.
 */
package travel.lemi.fragments

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import travel.lemi.R

internal class SaveResultHandler(
    private val fragment: CreatePostDetailsFragment,
    private val navDirections: NavDirections?
) :
    (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        fragment.viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
        // A successful save leaves this screen by navigating up, or to the given directions.
        if (success) {
            // A null navDirections means no destination was given, so the back stack decides where
            // to go.
            if (navDirections == null) {
                fragment.findNavController().navigateUp()
            } else {
                fragment.findNavController().navigate(navDirections)
            }
        } else {
            fragment.viewOfLayout.findViewById<Button>(R.id.saveDraftButton).visibility =
                View.VISIBLE
            fragment.viewOfLayout.findViewById<Button>(R.id.postButton).visibility = View.VISIBLE
        }
    }
}
