/*
 * Forwards each Instagram string unchanged to the wrapped callback as a Function1.
 */
package travel.lemi.adapters

class InstagramTapHandler(private val onTapInstagram: (String) -> Unit) : Function1<String, Unit> {

    override fun invoke(instagram: String) {
        onTapInstagram(instagram)
    }
}
