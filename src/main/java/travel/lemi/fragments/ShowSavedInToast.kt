/*
 * Shows a long toast built from the saved_in format string, filled with the given list's title.
 * The fragment's context is passed as it is.
 */
package travel.lemi.fragments

import android.widget.Toast
import travel.lemi.R
import travel.lemi.models.LemiList

private class ShowSavedInToast(private val fragment: PostFragment) : (LemiList) -> Unit {
    override fun invoke(list: LemiList) {
        Toast.makeText(
            fragment.context, fragment.getString(
                R.string.saved_in,
                list.title
            ), Toast.LENGTH_LONG
        ).show()
    }
}
