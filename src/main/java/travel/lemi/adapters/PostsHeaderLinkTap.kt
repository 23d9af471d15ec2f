/*
 * Forwards a tapped header link URL unchanged to the wrapped onTapLink callback.
 */
package travel.lemi.adapters

private class PostsHeaderLinkTap(private val onTapLink: (String) -> Unit) : Function1<String, Unit> {
    override fun invoke(url: String) {
        onTapLink.invoke(url)
    }
}
