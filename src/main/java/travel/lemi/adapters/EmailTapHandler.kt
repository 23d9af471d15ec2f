/*
 * Wraps a string callback as a Function1 that forwards each email unchanged.
 */
package travel.lemi.adapters

class EmailTapHandler(private val onTapEmail: (String) -> Unit) : Function1<String, Unit> {
    override fun invoke(email: String) {
        onTapEmail(email)
    }
}
