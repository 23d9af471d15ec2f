/*
 * Callable action that opens the system share chooser with the message as plain text, titled from
 * a fragment string resource. Does nothing when the home fragment has no activity.
 */
package travel.lemi.fragments

import androidx.core.app.ShareCompat
import travel.lemi.R

internal class ShareLinkSheet(
    private val homeFragment: HomeFragment,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        homeFragment.run homeFragmentRun@{
            activity?.run activityRun@{
                ShareCompat.IntentBuilder(this@activityRun)
                    .setType("text/plain")
                    .setChooserTitle(this@homeFragmentRun.getString(R.string.share_post))
                    .setText(message)
                    .startChooser()
            }
        }
    }
}
