/*
 * Copies the shared reference's current string to the clipboard and shows a long toast, only while
 * the fragment has a context.
 */
package travel.lemi.fragments

import android.widget.Toast
import kotlin.jvm.internal.Ref
import travel.lemi.R
import travel.lemi.util.copyToClipboard

private class CopyMessageAction(
    private val fragment: PostFragment,
    private val message: Ref.ObjectRef<String>
) :
    Function0<Unit> {
    override fun invoke() {
        fragment.context?.let {
            // The element is read when the action is called, so changes made to the reference
            // after construction are what get copied.
            copyToClipboard(it, message.element)
            Toast.makeText(it, fragment.getString(R.string.link_copied), Toast.LENGTH_LONG).show()
        }
    }
}
