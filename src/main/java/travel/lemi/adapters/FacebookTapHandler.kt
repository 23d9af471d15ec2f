/*
 * Forwards each tapped Facebook string unchanged to the wrapped callback.
 */
package travel.lemi.adapters

internal class FacebookTapHandler(private val onTapFacebook: (String) -> Unit) :
    Function1<String, Unit> {
    override fun invoke(facebook: String) {
        onTapFacebook(facebook)
    }
}
