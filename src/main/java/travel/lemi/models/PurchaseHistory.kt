/*
 * Models one purchase record as nested immutable data classes: a purchase holds a coupon, buyer,
 * card and payment details, and the coupon has its own card. Most hashCode overrides hash only
 * _id, while equals stays the generated comparison of every property.
 */
package travel.lemi.models

data class PurchaseHistory(
    val __v: Int,
    val _id: String,
    val coupon: Coupon,
    val created: String,
    val isGiftCoupon: Boolean,
    val paid: Boolean,
    val secret: String,
    val used: Boolean,
    val user: User,
    val rate: String,
    val details: Details,
    val card: Card
){
    data class Coupon(
        val __v: Int,
        val _id: String,
        val active: Boolean,
        val card: Card,
        val created: String,
        val currency: String,
        val expiry: String,
        val longDescription: String,
        val max_num: Int,
        val name: String,
        val num_claimed: Int,
        val num_used: Int,
        val originalPrice: Int,
        val pictures: List<String>,
        val price: Int,
        val sku: String,
        val terms: String,
        val validity: String
    ){
        /**
         * Equal coupons always share an _id, so this hash agrees with equals; same-id coupons with
         * other differing fields share a hash but stay unequal.
         */
        override fun hashCode(): Int {
            return _id.hashCode() * 31;
        }
    }

    data class User(
        val _id: String,
        val bio: String,
        val name: String,
        val username: String
    ){
        override fun hashCode(): Int {
            return _id.hashCode() * 31;
        }
    }

    data class Card(
        val _id: String,
        val name: String,
        val address: String
    ){
        override fun hashCode(): Int {
            return _id.hashCode() * 31;
        }
    }

    data class Details(
        val amount: String,
        val currency: String
    ){
        /**
         * Mixes both fields, e.g. hashes 5 and 7 give 5*31+7 = 162; Int overflow wraps.
         */
        override fun hashCode(): Int {
            return amount.hashCode() * 31 + currency.hashCode();
        }
    }

    override fun hashCode(): Int {
        return _id.hashCode() * 31;
    }
}
