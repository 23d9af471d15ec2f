/*
 * Singleton no-argument action that does nothing when invoked.
 */
package travel.lemi.adapters

object ProfileAdapterEmptyAction : Function0<Unit> {
    override fun invoke() {
    }
}
