/*
 * Does nothing when invoked; a shared no-op () -> Unit instance.
 */
package travel.lemi.fragments

object EmptyCollaboratorRemovalAction : () -> Unit {
    override fun invoke() {

    }
}
