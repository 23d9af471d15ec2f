/*
 * Callable action that copies the given message to the clipboard and shows a long toast confirming
 * it. Does nothing when the home fragment has no context.
 */
package travel.lemi.fragments

import android.widget.Toast
import travel.lemi.R
import travel.lemi.util.copyToClipboard

internal class CopyLinkSheet(
    private val homeFragment: HomeFragment,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        homeFragment.run homeFragmentRun@{
            context?.run contextRun@{
                copyToClipboard(this@contextRun, message)
                Toast.makeText(this@contextRun, this@homeFragmentRun.getString(R.string.link_copied), Toast.LENGTH_LONG).show()
            }
        }
    }
}
