/*
 * A no-argument callback that does nothing when invoked and keeps no state.
 */
package travel.lemi.fragments

internal object ShowDeleteConfirmationNoOp : () -> Unit {
    override fun invoke() {}
}
