/*
 * Forwards a tapped deep link string to the fragment's onTapDeepLink handler.
 */
package travel.lemi.fragments

private class PostFragmentOnViewCreatedDeepLink(private val fragment: PostFragment) : (String) -> Unit {
    override fun invoke(deepLink: String) {
        fragment.onTapDeepLink(deepLink)
    }
}
