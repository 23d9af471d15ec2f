/*
 * Copies the current URL to the clipboard and confirms it with a long toast, and does nothing
 * without a context.
 */
package travel.lemi.fragments

import android.widget.Toast
import kotlin.jvm.internal.Ref
import travel.lemi.R
import travel.lemi.util.copyToClipboard

private class PostFragmentOnViewCreated27CopyLink(
    private val fragment: PostFragment,
    private val currentURL: Ref.ObjectRef<String>
) : () -> Unit {
    override fun invoke() {
        val context = fragment.context
        context?.let {
            // The ref's element is read at tap time, so the URL copied is the one the shared ref
            // holds when invoked.
            copyToClipboard(context, currentURL.element)
            Toast.makeText(context, fragment.getString(R.string.link_copied), Toast.LENGTH_LONG)
                    .show()
        }
    }
}
