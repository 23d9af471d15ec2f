/*
 * Forwards a tapped phone number string unchanged to the fragment's onTapMobile handler.
 */
package travel.lemi.fragments

private class MobileTapAction(private val fragment: PostFragment) : (String) -> Unit {
    override fun invoke(number: String) {
        fragment.onTapMobile(number)
    }
}
