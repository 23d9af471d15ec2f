/*
 * Suggests changes for mCard's id, and returns null without calling anything when mCard is null.
 */
package travel.lemi.fragments

private class PostFragmentOnViewCreated27SuggestChanges(private val fragment: PostFragment) : () -> Unit? {
    override fun invoke(): Unit? {
        return fragment.mCard?.let {
            fragment.suggestCardChanges(it._id)
        }
    }
}
