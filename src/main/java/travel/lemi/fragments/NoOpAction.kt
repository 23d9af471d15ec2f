/*
 * A single shared no-argument callback whose invoke does nothing.
 */
package travel.lemi.fragments

private object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}
