/*
 * Copies the url to the clipboard and shows a long link_copied toast; does nothing when the
 * fragment has no context.
 */
package travel.lemi.fragments

import android.widget.Toast
import travel.lemi.R
import travel.lemi.util.copyToClipboard

class CopyLinkAction(private val fragment: ListSettingsFragment, private val url: String) : () -> Unit {
    override fun invoke() {
        fragment.context?.apply {
            copyToClipboard(this, url)
            Toast.makeText(this, fragment.getString(R.string.link_copied), Toast.LENGTH_LONG).show()
        }
    }
}
