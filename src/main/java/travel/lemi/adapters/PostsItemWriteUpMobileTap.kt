/*
 * Forwards a tapped write-up phone number unchanged to the wrapped onTapMobile.
 */
package travel.lemi.adapters

private class PostsItemWriteUpMobileTap(private val onTapMobile: (String) -> Unit) : Function1<String, Unit> {
    override fun invoke(phoneNumber: String) {
        onTapMobile.invoke(phoneNumber)
    }
}
