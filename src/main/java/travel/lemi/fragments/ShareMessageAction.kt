/*
 * Opens the system share chooser with the shared reference's string as plain text under the
 * share-post title. It is skipped while no activity is attached.
 */
package travel.lemi.fragments

import androidx.core.app.ShareCompat
import kotlin.jvm.internal.Ref
import travel.lemi.R

private class ShareMessageAction(
    private val fragment: PostFragment,
    private val message: Ref.ObjectRef<String>
) :
    Function0<Unit> {
    override fun invoke() {
        fragment.activity?.let {
            ShareCompat.IntentBuilder(it).setType("text/plain")
                .setChooserTitle(fragment.getString(R.string.share_post))
                .setText(message.element)
                .startChooser()
        }
    }
}
