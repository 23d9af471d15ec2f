/*
 * Holds a product's fields and flattens them into an Android Parcel by hand so it can pass between
 * components. writeToParcel emits the fields in a fixed order, putting a 0/1 presence flag before
 * each nullable list, boolean and nested object. The CREATOR reads them back in exactly that
 * order, so the two must always change together. Nested Picture and User values are handed to
 * their own parcel code. Equality stays data-class generated over every field, while the hash
 * depends only on _id.
 */
package travel.lemi.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import travel.lemi.R

data class Product(
    val _id: String,
    var name: String,
    val nameLocalized: String?,
    val photos: List<Picture>? = emptyList(),
    val currency: String? = null,
    val priceRangeFormatted: String? = "",
    val gemsRangeFormatted: String? = null,
    val inStock: Boolean? = false,
    val category: String? = "",
     var categoryCount: String? = "",
    var categoryName: String? = "",
    val description: String? = null,
    val share_url: String? = "",
    val freeShipping: Boolean?,
    val user: User?
) : Parcelable {

    /**
     * The no-argument form fills the required strings with empty text, leaves most optional fields
     * null and sets freeShipping to false.
     */
    constructor() : this("", "", "", emptyList(),null,"",null,null,"","",null,"","",false,null) // default constructor
    /**
     * Data-class equality compares every field, and equal products always share an _id, so they
     * still share a hash; products with the same _id but other differences simply collide.
     */
    override fun hashCode(): Int {

        return _id.hashCode() * 31
    }
    fun nameAndLocalizedNameForContext(context: Context?): String? {
        // A missing or empty localized name returns the plain name, even when no context is given.
        if (nameLocalized == null || nameLocalized.isEmpty()) {
            return name
        }
        if (context == null) return null
        // Both names go into the two_item string resource, so the combined layout is decided by
        // the resources, not here.
        return context.getString(R.string.two_item, name, nameLocalized)
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeString(nameLocalized)
        // A 0 alone means null. Otherwise 1 is followed by the count and then each picture, so an
        // empty list writes 1 then 0 and is read back as empty, not null.
        if (photos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(photos.size)
            for (item in photos) {
                item.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(currency)
        parcel.writeString(priceRangeFormatted)
        parcel.writeString(gemsRangeFormatted)
        if (inStock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Nullable booleans take two ints: inStock false writes 1 then 0, while null writes
            // only 0.
            parcel.writeInt(if (inStock) 1 else 0)
        }
        parcel.writeString(category)
        parcel.writeString(categoryCount)
        parcel.writeString(categoryName)
        parcel.writeString(description)
        parcel.writeString(share_url)
        if (freeShipping == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (freeShipping) 1 else 0)
        }
        if (user == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            user.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            override fun createFromParcel(parcel: Parcel): Product {
                val string = parcel.readString()
                val string2 = parcel.readString()
                val string3 = parcel.readString()
                // Every read must mirror writeToParcel step for step; one extra or missing read
                // shifts all later fields.
                val firstInt = parcel.readInt()
                var photos: List<Picture>? = null
                if (firstInt != 0) {
                    var i = parcel.readInt()
                    val arrayList = ArrayList<Picture>(i)
                    while (i > 0) {
                        arrayList.add(Picture.CREATOR.createFromParcel(parcel))
                        i--
                    }
                    photos = arrayList
                }

                val string4 = parcel.readString()
                val string5 = parcel.readString()
                val string6 = parcel.readString()
                val firstInt2 = parcel.readInt()
                val inStock = if (firstInt2 == 0) {
                    null
                } else {
                    parcel.readInt() != 0
                }
                val string7 = parcel.readString()
                val string8 = parcel.readString()
                val string9 = parcel.readString()
                val string10 = parcel.readString()
                val string11 = parcel.readString()
                val firstInt3 = parcel.readInt()
                val freeShipping = if (firstInt3 == 0) {
                    null
                } else {
                    parcel.readInt() != 0
                }

                var user: User? = null
                if (parcel.readInt() != 0) {
                    user = User.CREATOR.createFromParcel(parcel)
                }


                // _id and name come from non-null fields in writeToParcel, so the !! asserts hold
                // for parcels it produced.
                return Product(
                    string!!, string2!!, string3, photos, string4,
                    string5, string6, inStock,
                    string7, string8, string9, string10, string11, freeShipping,
                    user
                )
            }

            override fun newArray(size: Int): Array<Product?> {
                return arrayOfNulls(size)
            }
        }
    }
}
