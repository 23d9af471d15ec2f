package travel.lemi.fragments

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Callback for the thanks-for-sharing popup. It closes the popup before sharing the first post.
 */
internal class DismissAndShareFirstPost(private val fragment: FeedFragment) :
        Lambda<Unit>(1),
        Function1<ThanksForSharingOverlayFragment, Unit> {
    /**
     * Dismisses the popup and shares the first loaded post, if there is one.
     */
    override fun invoke(popup: ThanksForSharingOverlayFragment) {
        popup.dismiss()
        val postData = this.fragment.postData
        // Nothing is shared when postData or its first entry is null.
        if (postData != null) {
            val post = postData[0]
            if (post != null) {
                this.fragment.onShareCard(post)
            }
        }
    }
}
