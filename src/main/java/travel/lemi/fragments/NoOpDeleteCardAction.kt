/*
 * Delete-card callback with an empty invoke, so calling it changes nothing.
 */
package travel.lemi.fragments

internal object NoOpDeleteCardAction : () -> Unit {
    override fun invoke() {
    }
}
