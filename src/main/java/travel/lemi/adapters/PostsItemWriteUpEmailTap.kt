/*
 * Forwards a tapped write-up email address unchanged to the wrapped onTapEmail callback.
 */
package travel.lemi.adapters

private class PostsItemWriteUpEmailTap(private val onTapEmail: (String) -> Unit) : Function1<String, Unit> {
    override fun invoke(emailAddress: String) {
        onTapEmail.invoke(emailAddress)
    }
}
