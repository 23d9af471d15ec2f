/*
 * Copies a fixed message to the clipboard and shows a long toast, but does nothing while the
 * fragment has no context.
 */
package travel.lemi.fragments

import android.widget.Toast
import travel.lemi.R
import travel.lemi.util.copyToClipboard

private class CopyListLinkAction(
    private val fragment: PostFragment,
    private val message: String
) :
    Function0<Unit> {
    override fun invoke() {
        fragment.context?.let {
            copyToClipboard(it, message)
            Toast.makeText(it, fragment.getString(R.string.link_copied), Toast.LENGTH_LONG).show()
        }
    }
}
