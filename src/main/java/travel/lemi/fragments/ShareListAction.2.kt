/*
 * Opens the system share chooser with the fixed message as plain text under the share-list title.
 * Nothing happens while the fragment has no activity.
 */
package travel.lemi.fragments

import androidx.core.app.ShareCompat
import travel.lemi.R

internal class ShareListAction(
    private val fragment: PostFragment,
    private val message: String
) :
    Function0<Unit> {
    override fun invoke() {
        fragment.activity?.let {
            ShareCompat.IntentBuilder(it).setType("text/plain")
                .setChooserTitle(fragment.getString(R.string.share_list))
                .setText(message)
                .startChooser()
        }
    }
}
