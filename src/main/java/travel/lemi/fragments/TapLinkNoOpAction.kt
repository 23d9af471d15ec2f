/*
 * Singleton no-argument function whose invocation has no effect.
 */
package travel.lemi.fragments

object TapLinkNoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
