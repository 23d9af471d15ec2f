/*
 * Opens the system share chooser with the current URL as plain text, and does nothing when the
 * fragment has no activity.
 */
package travel.lemi.fragments

import androidx.core.app.ShareCompat
import kotlin.jvm.internal.Ref
import travel.lemi.R

private class PostFragmentOnViewCreated25Share(
    private val fragment: PostFragment,
    private val currentURL: Ref.ObjectRef<String>
) : () -> Unit {
    override fun invoke() {
        val activity = fragment.activity
        activity?.let {
            // The ref's element is read when invoked, so a URL updated after construction is still
            // the one shared.
            ShareCompat.IntentBuilder(activity).setType("text/plain")
                    .setChooserTitle(fragment.getString(R.string.share_post))
                    .setText(currentURL.element)
                    .startChooser()
        }
    }
}
