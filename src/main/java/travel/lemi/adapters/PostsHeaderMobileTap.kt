/*
 * Passes a tapped header phone number on to the adapter's onTapMobile handler.
 */
package travel.lemi.adapters

private class PostsHeaderMobileTap(private val adapter: PostsAdapter) : Function1<String, Unit> {
    override fun invoke(phoneNumber: String) {
        adapter.onTapMobile.invoke(phoneNumber)
    }
}
