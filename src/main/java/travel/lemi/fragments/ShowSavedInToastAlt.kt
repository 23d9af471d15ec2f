/*
 * Shows the same long toast as ShowSavedInToast: the saved_in format filled with the list's title,
 * using the fragment's context.
 */
package travel.lemi.fragments

import android.widget.Toast
import travel.lemi.R
import travel.lemi.models.LemiList

private class ShowSavedInToastAlt(private val fragment: PostFragment) : (LemiList) -> Unit {
    override fun invoke(list: LemiList) {
        Toast.makeText(
            fragment.context,
            fragment.getString(R.string.saved_in, list.title),
            Toast.LENGTH_LONG
        ).show()
    }
}
