/*
 * Parameterless callback whose invoke is empty, so it has no effect.
 */
package travel.lemi.fragments

internal object RenderUserNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
