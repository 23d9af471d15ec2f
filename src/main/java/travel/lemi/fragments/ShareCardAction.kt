/*
 * Builds a share link and message for a card, logs an analytics event split by whether list.mine
 * holds, and shows a bottom sheet. The sheet's first callback copies the message and shows a
 * toast, and the second opens the system text share chooser.
 */
package travel.lemi.fragments

import android.widget.Toast
import androidx.core.app.ShareCompat
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.Shareable
import travel.lemi.util.copyToClipboard

class ShareCardAction(
    private val list: LemiList,
    private val fragment: ListFragment
) : (Card) -> Unit {

    override fun invoke(it: Card) {
        // Lists without a user share nothing: no link, event or sheet.
        val user = list.user ?: return
        val link = Shareable.post(list, user, it, true)
        val isMine = list.mine(fragment.requireContext())
        FindsAnalytics.logEvent(
            if (isMine) "share_post_mine" else "share_post_others"
        )
        // Own posts get a message without a username, and others' posts include user.usernameat().
        val shareText = if (isMine) {
            fragment.getString(R.string.view_my_post_about, it.name, link)
        } else {
            fragment.getString(R.string.someone_has_posted_about, user.usernameat(), it.name, link)
        }

        val bottomSheet = ShareActionSheetFragment.newInstance(
            false,
            {(fragment.context)?.let{
                copyToClipboard(it,shareText)
                Toast.makeText(
                    it,
                    fragment.getString(R.string.link_copied),
                    Toast.LENGTH_LONG
                ).show()
            } },
            {
                (fragment.activity)?.let { ShareCompat.IntentBuilder(it).setType("text/plain").setChooserTitle(fragment.getString(R.string.share_post)).setText(shareText).startChooser() }
            }
        )

        // No sheet is shown when the fragment has no activity.
        fragment.activity?.supportFragmentManager?.let {
            bottomSheet.show(it, bottomSheet.tag)
        }
    }
}
