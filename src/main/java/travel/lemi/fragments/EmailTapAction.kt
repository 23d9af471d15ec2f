/*
 * Forwards a tapped email address unchanged to the fragment's onTapEmail handler.
 */
package travel.lemi.fragments

private class EmailTapAction(private val fragment: PostFragment) : (String) -> Unit {
    override fun invoke(email: String) {
        fragment.onTapEmail(email)
    }
}
