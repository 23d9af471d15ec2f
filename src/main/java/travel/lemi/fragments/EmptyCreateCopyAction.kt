/*
 * Singleton function value with an empty body, usable wherever a () -> Unit is required.
 */
package travel.lemi.fragments

/** No-op. */
object EmptyCreateCopyAction : () -> Unit {
    override fun invoke() {}
}
