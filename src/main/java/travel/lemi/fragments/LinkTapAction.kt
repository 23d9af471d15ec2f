/*
 * Forwards a tapped link string unchanged to the fragment's onTapLink handler.
 */
package travel.lemi.fragments

private class LinkTapAction(private val fragment: PostFragment) : (String) -> Unit {
    override fun invoke(string: String) {
        fragment.onTapLink(string)
    }
}
