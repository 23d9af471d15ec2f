/*
 * Block callback whose invoke is empty, so calling it has no effect.
 */
package travel.lemi.fragments

internal object NoOpBlockAction : () -> Unit {
    override fun invoke() {
    }
}
