/*
 * Opens the web link fixed at construction in a browser, using the fragment's activity.
 */
package travel.lemi.fragments

import travel.lemi.util.openBrowser

private class PostFragmentOnTapLinkOpen(
    private val fragment: PostFragment,
    private val webLink: String
) : () -> Unit {
    override fun invoke() {
        openBrowser(fragment.activity, webLink)
    }
}
