/*
 * Describes one tier of a loyalty card and copies it to and from a Parcel. It is written and read
 * in place inside a LoyaltyCards parcel, so its layout must stay fixed: a boolean as an int, then
 * four strings.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class LoyaltyCardsTier(
    val current: Boolean,
    val name: String,
    val perks: String,
    val progress: String?,
    val range: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!
    ) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoyaltyCardsTier) return false

        if (current != other.current) return false
        if (name != other.name) return false
        if (perks != other.perks) return false
        if (progress != other.progress) return false
        if (range != other.range) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (current) 1 else 0
        result = 31 * result + name.hashCode()
        result = 31 * result + perks.hashCode()
        // A null progress adds 0. For example, current=true starts result at 1 before each string
        // is folded in with factor 31.
        result = 31 * result + (progress?.hashCode() ?: 0)
        result = 31 * result + range.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(if (current) 1 else 0)
            writeString(name)
            writeString(perks)
            writeString(progress)
            writeString(range)
        }
    }

    companion object CREATOR : Parcelable.Creator<LoyaltyCardsTier> {
        override fun createFromParcel(parcel: Parcel): LoyaltyCardsTier {
            return LoyaltyCardsTier(parcel)
        }

        override fun newArray(size: Int): Array<LoyaltyCardsTier?> {
            return arrayOfNulls(size)
        }
    }
}
