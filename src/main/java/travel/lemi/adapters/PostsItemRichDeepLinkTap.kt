/*
 * Forwards a tapped rich-content deep link unchanged to onTapDeepLink.
 */
package travel.lemi.adapters

private class PostsItemRichDeepLinkTap(private val onTapDeepLink: (String) -> Unit) : Function1<String, Unit> {
    override fun invoke(deepLink: String) {
        onTapDeepLink.invoke(deepLink)
    }
}
