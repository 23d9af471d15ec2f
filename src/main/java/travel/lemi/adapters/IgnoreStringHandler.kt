/*
 * Singleton string handler that accepts any string and does nothing with it.
 */
package travel.lemi.adapters

object IgnoreStringHandler : Function1<@kotlin.ParameterName(
    name = "string"
) String, Unit> {
    override fun invoke(it: String) {}
}
