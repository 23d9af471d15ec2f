/*
 * Requests handover details for the post's related collection with the literal "debugpost" and the
 * card id, and does nothing when mPost is null.
 */
package travel.lemi.fragments

private class PostFragmentOnViewCreated12Handover(private val fragment: PostFragment) : () -> Unit {
    override fun invoke() {
        fragment.mPost?.let {
            // A null mCard reaches this call as the text "null".
            fragment.getHandoverDetails(it.relatedCollection._id, "debugpost",
                fragment.mCard?._id.toString()
            )
        }
    }
}
