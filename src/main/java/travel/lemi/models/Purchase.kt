/*
 * Holds one purchase record and lets Android pass it between components as a Parcel. writeToParcel
 * writes the fields in declaration order, and CREATOR.createFromParcel must read them back in
 * exactly the same order and with the same types. Nullable nested objects are preceded by an int
 * flag, with 0 meaning null.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Purchase(
    val _id: String,
    val secret: String?,
    val coupon: Coupon? = null,
    val created: String,
    val paid: Boolean,
    val used: Boolean? = false,
    val used_date: String?,
    val expiry: String? = null,
    val status: String?,
    val message: String?,
    val purchaseBy: User?,
    val acceptance: String?,
    val expired: Boolean,
    val rate: String? = "",
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Purchase> {
        override fun createFromParcel(parcel: Parcel): Purchase {
            return Purchase(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else Coupon.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else User.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Purchase?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Any field added to this write order must be read at the same position in createFromParcel,
     * or every later read shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(secret)
        parcel.writeInt(if (coupon == null) 0 else 1)
        coupon?.writeToParcel(parcel, flags)
        parcel.writeString(created)
        parcel.writeInt(if (paid) 1 else 0)  // Convert Boolean to Int
        if (used == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (used) 1 else 0)  // Convert nullable Boolean to Int
        }
        parcel.writeString(used_date)
        parcel.writeString(expiry)
        parcel.writeString(status)
        parcel.writeString(message)
        parcel.writeInt(if (purchaseBy == null) 0 else 1)
        purchaseBy?.writeToParcel(parcel, flags)
        parcel.writeString(acceptance)
        parcel.writeInt(if (expired) 1 else 0)  // Convert Boolean to Int
        parcel.writeString(rate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The hash uses only _id, so equal purchases, which share _id, still hash equally.
     */
    override fun hashCode(): Int {
        return _id.hashCode() * 31
    }
}
