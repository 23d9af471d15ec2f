/*
 * Forwards a tapped URL string to the fragment's onTapLink handler.
 */
package travel.lemi.fragments

private class PostFragmentOnViewCreatedUrl(private val fragment: PostFragment) : (String) -> Unit {
    override fun invoke(url: String) {
        fragment.onTapLink(url)
    }
}
