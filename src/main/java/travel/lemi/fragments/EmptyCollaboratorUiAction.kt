/*
 * Does nothing when invoked; a shared no-op () -> Unit instance.
 */
package travel.lemi.fragments

object EmptyCollaboratorUiAction : () -> Unit {
    override fun invoke() {

    }
}
