/*
 * Forwards a tapped write-up link URL unchanged to onTapLink.
 */
package travel.lemi.adapters

private class PostsItemWriteUpLinkTap(private val onTapLink: (String) -> Unit) : Function1<String, Unit> {
    override fun invoke(url: String) {
        onTapLink.invoke(url)
    }
}
