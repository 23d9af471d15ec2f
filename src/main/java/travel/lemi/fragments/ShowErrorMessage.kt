/*
 * Function object that always returns the message it was built with.
 */
package travel.lemi.fragments

class ShowErrorMessage(private val message: String) : () -> String {
    override fun invoke() = message
}
