/*
 * Passes a tapped header email address on to the adapter's onTapEmail handler.
 */
package travel.lemi.adapters

private class PostsHeaderEmailTap(private val adapter: PostsAdapter) : Function1<String, Unit> {
    override fun invoke(emailAddress: String) {
        adapter.onTapEmail.invoke(emailAddress)
    }
}
