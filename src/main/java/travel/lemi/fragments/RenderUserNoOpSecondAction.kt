/*
 * A second parameterless callback with an empty invoke; calling it does nothing.
 */
package travel.lemi.fragments

internal object RenderUserNoOpSecondAction : () -> Unit {
    override fun invoke() {
    }
}
