/*
 * Forwards each mobile string unchanged to the wrapped callback as a Function1.
 */
package travel.lemi.adapters

internal class MobileTapHandler(private val onTapMobile: (String) -> Unit) :
    Function1<String, Unit> {
    override fun invoke(mobile: String) {
        onTapMobile(mobile)
    }
}
