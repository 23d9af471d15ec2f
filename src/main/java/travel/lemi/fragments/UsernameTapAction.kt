/*
 * Forwards a tapped username to the fragment's onTapUser, with a fixed first argument.
 */
package travel.lemi.fragments

private class UsernameTapAction(private val fragment: PostFragment) : (String) -> Unit {
    override fun invoke(username: String) {
        fragment.onTapUser("", username)
    }
}
