/*
 * Loads the post's related collection via getCollection, passing the post along, and does nothing
 * if mPost is null.
 */
package travel.lemi.fragments

private class PostFragmentOnViewCreated12OpenCollection(private val fragment: PostFragment) : () -> Unit {
    override fun invoke() {
        fragment.mPost?.let {
            fragment.getCollection(it.relatedCollection._id, it)
        }
    }
}
