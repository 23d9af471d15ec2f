/*
 * Packages the deletion of one post's card as a no-argument callback: invoking it hands the stored
 * post to the fragment's deleteCard.
 */
package travel.lemi.fragments

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import travel.lemi.models.Post

internal class DeleteCardAction(
        private val fragment: FeedFragment,
        private val post: Post) : Lambda<Unit>(0),
        Function0<Unit> {
    /**
     * Deletes the card of the given post.
     */
    override fun invoke() {
        this.fragment.deleteCard(this.post)
    }
}
