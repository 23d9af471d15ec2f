/*
 * Carries one offer's fields and flattens them into an Android Parcel, and the CREATOR companion
 * rebuilds the offer from it. A Parcel has no field names, so writeToParcel and createFromParcel
 * must handle fields in exactly the same order. The nested SectionCard and Picture values are
 * written inline and read back by their own creators. Each nullable part is preceded by an int
 * flag: 0 for null, 1 for present.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class OfferUser(val _id: String,
    val active: Boolean,
    val card: SectionCard,
    val currency: String,
    val longDescription: String,
    val max_num: Int,
    val more_deals: Boolean,
    val owner_picture: Picture?,
    val name: String,
    val num_used: Int,
    val num_claimed: Int,
    val originalPrice: Float,
    val pictures: List<Picture>?,
    val price: Float,
    val sponsored: Boolean,
    val terms: String,
    val validity: String): Parcelable {

    // Only the id takes part in the hash
    override fun hashCode(): Int = _id.hashCode() * 31

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(_id)
            writeInt(if (active) 1 else 0)
            // The card is written inline with no null flag, so SectionCard.CREATOR must read it
            // back right after the active flag.
            card.writeToParcel(out, flags)
            writeString(currency)
            writeString(longDescription)
            writeInt(max_num)
            writeInt(if (more_deals) 1 else 0)
            if (owner_picture == null) {
                writeInt(0)
            } else {
                writeInt(1)
                owner_picture.writeToParcel(out, flags)
            }
            writeString(name)
            writeInt(num_used)
            writeInt(num_claimed)
            writeFloat(originalPrice)
            // A list is written as a flag, then a count, then each picture: two pictures write 1,
            // 2, picture, picture, while null writes only 0.
            if (pictures == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(pictures.size)
                pictures.forEach {
                    it.writeToParcel(this, flags)
                }
            }
            writeFloat(price)
            writeInt(if (sponsored) 1 else 0)
            writeString(terms)
            writeString(validity)
        }
    }

    companion object CREATOR : Parcelable.Creator<OfferUser> {

        /**
         * Reads fields in the order writeToParcel wrote them, and any change to either order
         * shifts every later field. The !! on each string throws if a null string was read.
         */
        override fun createFromParcel(parcel: Parcel): OfferUser {
            return parcel.run {
                OfferUser(readString()!!,
                        readInt() != 0,
                        SectionCard.CREATOR.createFromParcel(parcel),
                        readString()!!,
                        readString()!!,
                        readInt(),
                        readInt() != 0,
                        if (readInt() == 0) null
                        else Picture.CREATOR.createFromParcel(parcel),
                        readString()!!,
                        readInt(),
                        readInt(),
                        readFloat(),
                        if (readInt() == 0) null
                        else {
                            // The count written before the pictures sets the list size, and each
                            // element reads its own Picture from the stream in turn.
                            val pictureLength = readInt()
                            List(pictureLength) {
                                return@List Picture.CREATOR.createFromParcel(parcel)
                            }
                        },
                        readFloat(),
                        readInt() != 0,
                        readString()!!,
                        readString()!!)
            }
        }

        override fun newArray(size: Int): Array<OfferUser?> =
                arrayOfNulls(size)
    }
}
