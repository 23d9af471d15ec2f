/*
 * Carries a coupon record and flattens it into an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel work as a pair: each field is written and read in the same fixed order.
 * Each nullable nested value is preceded by an int flag, 0 for null and 1 for present. The
 * pictures list also stores its element count after its flag. Changing the order or a flag on one
 * side without the other misaligns every later read.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Coupon(
    val _id: String,
    val card: Card?,
    val created: String,
    val currency: String,
    val expiry: String,
    val pictures: List<Picture>?,
    val longDescription: String,
    val name: String,
    val originalPrice: Float,
    val owner_picture: Picture?,
    val price: Float,
    val sku: String,
    val terms: String,
    val validity: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Coupon> {
        override fun createFromParcel(parcel: Parcel): Coupon {
            val _id = parcel.readString()!!
            val hasCard = parcel.readInt()
            // The card's own data is read inline from the same parcel, so the cursor has moved
            // past it before created is read.
            val card: Card? = if (hasCard == 0) null else Card.CREATOR.createFromParcel(parcel)

            val created = parcel.readString()!!
            val currency = parcel.readString()!!
            val expiry = parcel.readString()!!

            val hasPictures = parcel.readInt()
            // For two pictures the stream holds 1, 2, then each picture. A null list holds only 0,
            // and an empty list holds 1 then 0, so null and empty stay distinct.
            val pictures: List<Picture>? = if (hasPictures == 0) null else mutableListOf<Picture>().apply {
                repeat(parcel.readInt()) {
                    add(Picture.CREATOR.createFromParcel(parcel))
                }
            }

            val longDescription = parcel.readString()!!
            val name = parcel.readString()!!
            val originalPrice = parcel.readFloat()

            val hasOwnerPicture = parcel.readInt()
            // The owner picture flag and any picture data must be consumed here, because price
            // comes straight after them in the stream.
            val ownerPicture = if (hasOwnerPicture == 0) null else Picture.CREATOR.createFromParcel(parcel)

            val price = parcel.readFloat()
            val sku = parcel.readString()!!
            val terms = parcel.readString()!!
            val validity = parcel.readString()!!

            return Coupon(_id, card, created, currency, expiry, pictures, longDescription, name, originalPrice, ownerPicture, price, sku, terms, validity)
        }

        override fun newArray(size: Int): Array<Coupon?> {
            return arrayOfNulls(size)
        }
    }

    // Hashes on the id only; coupons that are equal always share it.
    override fun hashCode(): Int {
        return _id.hashCode() * 31
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)

        if (card == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            card.writeToParcel(dest, flags)
        }

        dest.writeString(created)
        dest.writeString(currency)
        dest.writeString(expiry)

        if (pictures == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(pictures.size)
            for (picture in pictures) {
                picture.writeToParcel(dest, flags)
            }
        }

        dest.writeString(longDescription)
        dest.writeString(name)
        dest.writeFloat(originalPrice)

        // This block sits between the two float writes, mirroring the read side, where the flag is
        // read after originalPrice and before price.
        if (owner_picture == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            owner_picture.writeToParcel(dest, flags)
        }
        dest.writeFloat(price)
        dest.writeString(sku)
        dest.writeString(terms)
        dest.writeString(validity)
    }
}
