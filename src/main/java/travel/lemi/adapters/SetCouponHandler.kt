/*
 * Forwards the string to the wrapped callback and ignores the position argument.
 */
package travel.lemi.adapters

class SetCouponHandler(private val onSetCoupon: (String) -> Unit) : Function2<@kotlin.ParameterName(
    name = "image"
) String, Int, Unit> {
    override fun invoke(it: String, position: Int) = onSetCoupon(it)
}
