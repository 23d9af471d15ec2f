/*
 * Passes a tapped username to onTapUser with an empty first argument.
 */
package travel.lemi.adapters

private class PostsHeaderUserTap(private val onTapUser: (String, String) -> Unit) : Function1<String, Unit> {
    override fun invoke(username: String) {
        onTapUser.invoke("", username)
    }
}
