/*
 * Forwards each website string unchanged to the wrapped callback as a Function1.
 */
package travel.lemi.adapters

internal class WebsiteTapHandler(private val onTapWebsite: (String) -> Unit) :
    Function1<String, Unit> {
    override fun invoke(website: String) {
        onTapWebsite(website)
    }
}
