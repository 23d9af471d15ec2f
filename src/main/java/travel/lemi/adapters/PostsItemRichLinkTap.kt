/*
 * Forwards a tapped rich-content URL unchanged to the wrapped onTapLink.
 */
package travel.lemi.adapters

private class PostsItemRichLinkTap(private val onTapLink: (String) -> Unit) : Function1<String, Unit> {
    override fun invoke(url: String) {
        onTapLink.invoke(url)
    }
}
