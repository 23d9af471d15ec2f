/*
 * Opens the system share chooser with the url as plain text under the share_list title; does
 * nothing if the fragment has no activity.
 */
package travel.lemi.fragments

import androidx.core.app.ShareCompat
import travel.lemi.R

class ShareListAction(private val fragment: ListSettingsFragment, private val url: String) : () -> Unit {
    override fun invoke() {
        fragment.activity?.apply {
            ShareCompat.IntentBuilder(this)
                    .setType("text/plain")
                    .setChooserTitle(fragment.getString(R.string.share_list))
                    .setText(url)
                    .startChooser()
        }
    }
}
