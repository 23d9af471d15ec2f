/*
 * A parcelable coupon record that Android can pass between components by flattening it into a
 * Parcel. writeToParcel writes the fields in one fixed order, and CREATOR.createFromParcel reads
 * them back in that same order, so the two must be changed together. The pictures list is written
 * with its count in front, and the nullable owner_picture and secret are each written with a
 * presence flag in front. equals compares every field, while hashCode uses only _id.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class MarketCoupon(
    val __v: Int,
    val _id: String,
    val active: Boolean,
    val card: SectionCard,
    val created: String,
    val currency: String,
    val longDescription: String,
    val max_num: Int,
    val more_deals: Boolean,
    val name: String,
    val num_claimed: Int,
    val num_used: Int,
    val originalPrice: Float,
    val pictures: List<Picture>,
    val price: Float,
    val gemsNeeded: Int,
    val sku: String,
    val sponsored: Boolean,
    val terms: String,
    val validity: String,
    val owner_picture: Picture?,
    val owner_id: String?,
    val owner_username: String?,
    val secret: Boolean?
) : Parcelable {
    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }


    /**
     * The hash comes from _id alone, and equals requires matching _id, so equal coupons always
     * share a hash. Two coupons with the same _id but a different price get the same hash and are
     * then told apart by equals.
     */
    override fun hashCode():Int {
        return this._id.hashCode() * 31
    }

    /**
     * Checks all fields in declaration order and stops at the first mismatch. The Float fields use
     * primitive comparison, so a NaN price never matches, not even its own value, unless the
     * identity check below has already returned true.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is MarketCoupon)
            return false

        if (this.__v != other.__v) {
            return false
        }
        if (this._id != other._id) {
            return false
        }
        if (this.active != other.active) {
            return false
        }
        if (this.card != other.card) {
            return false
        }
        if (this.created != other.created) {
            return false
        }
        if (this.currency != other.currency) {
            return false
        }
        if (this.longDescription != other.longDescription) {
            return false
        }
        if (this.max_num != other.max_num) {
            return false
        }
        if (this.more_deals != other.more_deals) {
            return false
        }
        if (this.name != other.name) {
            return false
        }
        if (this.num_claimed != other.num_claimed) {
            return false
        }
        if (this.num_used != other.num_used) {
            return false
        }
        if (this.originalPrice != other.originalPrice) {
            return false
        }
        if (this.pictures != other.pictures) {
            return false
        }
        if (this.price != other.price) {
            return false
        }
        if (this.gemsNeeded != other.gemsNeeded) {
            return false
        }
        if (this.sku != other.sku) {
            return false
        }
        if (this.sponsored != other.sponsored) {
            return false
        }
        if (this.terms != other.terms) {
            return false
        }
        if (this.validity != other.validity) {
            return false
        }
        if (this.owner_picture != other.owner_picture) {
            return false
        }
        if (this.owner_id != other.owner_id) {
            return false
        }
        if (this.owner_username != other.owner_username) {
            return false
        }
        if (this.secret != other.secret) {
            return false
        }
        return true
    }

    /**
     * Android looks up the parcel factory through the static field named CREATOR, which this named
     * companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<MarketCoupon> {
        override fun createFromParcel(parcel: Parcel): MarketCoupon {
            // Reads must follow the exact order of writeToParcel. The !! on non-null strings
            // throws if a null string was written in that slot.
            val _v = parcel.readInt()
            val _id = parcel.readString()!!
            val active = parcel.readInt()!= 0
            // The card is read inline, consuming exactly the values that SectionCard.writeToParcel
            // wrote.
            val card = SectionCard.CREATOR.createFromParcel(parcel)
            val created = parcel.readString()!!
            val currency = parcel.readString()!!
            val longDescription = parcel.readString()!!
            val max_num = parcel.readInt()
            val more_deals = parcel.readInt()!= 0
            val name = parcel.readString()!!
            val num_claimed = parcel.readInt()
            val num_used = parcel.readInt()
            val originalPrice = parcel.readFloat()
            // The count prefix tells the loop how many Picture records follow. For example, 2
            // makes it read two pictures before it reads price.
            val pictures_count = parcel.readInt()
            val pictures = mutableListOf<Picture>()
            for (i in 0 until pictures_count) {
                pictures.add(Picture.CREATOR.createFromParcel(parcel))
            }
            val price = parcel.readFloat()
            val gemsNeeded = parcel.readInt()
            val sku = parcel.readString()!!
            val sponsored = parcel.readInt()!= 0
            val terms = parcel.readString()!!
            val validity = parcel.readString()!!
            // A nonzero flag means a Picture record follows, and 0 means owner_picture stays null
            // and nothing extra is read.
            val hasOwnerPic = parcel.readInt()
            var owner_picture: Picture? = null
            if (hasOwnerPic != 0) {
                owner_picture = Picture.CREATOR.createFromParcel(parcel)
            }
            // There is no !! on these two reads, so a null owner_id or owner_username comes back
            // as null.
            val owner_id = parcel.readString()
            val owner_username = parcel.readString()
            // presence flag first, then the value itself
            val secret = parcel.readInt()

            // Written as 1 then 0, secret becomes false. Written as 0, it stays null and the
            // second int is not read.
            var secretb : Boolean? = null
            if (secret != 0) {
                secretb = parcel.readInt() != 0
            }
            return MarketCoupon(
                _v, _id, active, card, created, currency, longDescription, max_num, more_deals,
                name, num_claimed, num_used, originalPrice, pictures, price, gemsNeeded, sku,
                sponsored, terms, validity, owner_picture, owner_id, owner_username, secretb
            )
        }

        /**
         * Android calls this to size arrays of this type, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<MarketCoupon?> {
            return arrayOfNulls(size)

        }
    }

    /**
     * The write order here defines the layout that createFromParcel expects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(__v)
        parcel.writeString(_id)
        parcel.writeInt(if (active) 1 else 0)
        card.writeToParcel(parcel, flags)
        parcel.writeString(created)
        parcel.writeString(currency)
        parcel.writeString(longDescription)
        parcel.writeInt(max_num)
        parcel.writeInt(if (more_deals) 1 else 0)
        parcel.writeString(name)
        parcel.writeInt(num_claimed)
        parcel.writeInt(num_used)
        parcel.writeFloat(originalPrice)
        // The size goes first so the reader knows how many pictures follow.
        parcel.writeInt(pictures.size)
        // map is used here only for its side effect of writing each picture, and its result is
        // discarded.
        pictures.map { it.writeToParcel(parcel, flags) }
        parcel.writeFloat(price)
        parcel.writeInt(gemsNeeded)
        parcel.writeString(sku)
        parcel.writeInt(if (sponsored) 1 else 0)
        parcel.writeString(terms)
        parcel.writeString(validity)

        // Writes 0 for no picture, or 1 followed by the picture itself.
        if (owner_picture == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            owner_picture!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(owner_id)
        parcel.writeString(owner_username)

        // A null secret takes one int (0), and a non-null one takes two: 1, then 1 or 0 for the
        // value.
        if (secret == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (secret!!) 1 else 0)
        }
    }
}
