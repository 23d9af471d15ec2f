/*
 * Groups a product with its user, its related products, a header and a purchase flag, and parcels
 * them without presence flags because every field is non-null. The writer emits the header, the
 * related-product count, each related product, the product, the user and the flag. The CREATOR
 * reads them back in that same order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class ProductDetails(
    val related_header: String,
    val related_products: List<Product> =  emptyList(),
    var product: Product,
    var user: User,
    var can_purchase: Boolean
) : Parcelable {
    /**
     * Combines all fields with the usual 31 multiplier; the product's share reduces to its
     * _id-based hash.
     */
    override fun hashCode(): Int {
        var result = related_header.hashCode()
        result = 31 * result + related_products.hashCode()
        result = 31 * result + product.hashCode()
        result = 31 * result + user.hashCode()
        result = 31 * result + (if (can_purchase) 1 else 0)
        return result
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(related_header)
        parcel.writeInt(related_products.size)
        for (v in related_products) {
            v.writeToParcel(parcel, flags)
        }

        product.writeToParcel(parcel, flags)
        user.writeToParcel(parcel, flags)
        parcel.writeInt(if (can_purchase) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductDetails> =
            object : Parcelable.Creator<ProductDetails> {
                override fun createFromParcel(parcel: Parcel): ProductDetails {
                    val string = parcel.readString()
                    val size = parcel.readInt()
                    val arrayList = ArrayList<Product>(size)
                    // Loops size times, so a count of 0 reads no products and leaves the list
                    // empty.
                    for (i in size downTo 1) {
                        arrayList.add(Product.CREATOR.createFromParcel(parcel))
                    }

                    // Arguments evaluate left to right, which keeps the product, user and flag
                    // reads in their written order.
                    return ProductDetails(
                        string!!,
                        arrayList,
                        Product.CREATOR.createFromParcel(parcel),
                        User.CREATOR.createFromParcel(parcel),
                        parcel.readInt() != 0
                    )
                }
                override fun newArray(size: Int): Array<ProductDetails?> {
                    return arrayOfNulls(size)
                }
            }
    }


}
