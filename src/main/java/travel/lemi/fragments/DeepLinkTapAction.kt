/*
 * Forwards a tapped deep-link string unchanged to the fragment's onTapDeepLink handler.
 */
package travel.lemi.fragments

private class DeepLinkTapAction(private val fragment: PostFragment) : (String) -> Unit {
    override fun invoke(string: String) {
        fragment.onTapDeepLink(string)
    }
}
