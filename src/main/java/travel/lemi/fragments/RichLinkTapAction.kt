/*
 * Forwards a tapped rich-link string to the same onTapLink handler that plain links use.
 */
package travel.lemi.fragments

private class RichLinkTapAction(private val fragment: PostFragment) : (String) -> Unit {
    override fun invoke(string: String) {
        fragment.onTapLink(string)
    }
}
