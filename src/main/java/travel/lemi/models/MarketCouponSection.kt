/*
 * A named group of coupons that parseMarketJSON builds with Gson from a section whose type is
 * "coupons". equals and hashCode cover all four fields, compare the coupon list element by
 * element, and hash a null appearance as 0.
 */
package travel.lemi.models

data class MarketCouponSection(
    val data: List<MarketCoupon>,
    val name: String,
    val blob: String,
    val appearance: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MarketCouponSection

        if (data != other.data) return false
        if (name != other.name) return false
        if (blob != other.blob) return false
        if (appearance != other.appearance) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + blob.hashCode()
        result = 31 * result + (appearance?.hashCode() ?: 0)
        return result
    }
}
