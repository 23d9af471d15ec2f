/*
 * Callback that, when invoked, asks UserFragment to delete the given post's card.
 */
package travel.lemi.fragments

import travel.lemi.models.Post

internal class DeleteCardAction(
    private val fragment: UserFragment,
    private val post: Post
) : () -> Unit {
    override fun invoke() {
        fragment.deleteCard(post)
    }
}
