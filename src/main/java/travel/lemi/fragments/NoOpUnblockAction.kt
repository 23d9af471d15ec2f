/*
 * Unblock callback with an empty body, so invoking it changes nothing.
 */
package travel.lemi.fragments

internal object NoOpUnblockAction : () -> Unit {
    override fun invoke() {
    }
}
