/*
 * Reports the post's related collection as inappropriate, with a reason that includes the related
 * card's name.
 */
package travel.lemi.fragments

import travel.lemi.models.Post

private class PostFragmentOnViewCreated27InappropriateCard(private val fragment: PostFragment, private val post: Post
) : () -> Unit {
    override fun invoke() {
        fragment.report("inappropriate for card " + post.relatedCard.name, post.relatedCollection
        )
    }
}
