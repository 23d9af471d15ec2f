/*
 * Pairs an optional label with an optional value and parcels them as two strings in that order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class EssentialsItem(
    val label: String?,
    val value: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<EssentialsItem> {
        override fun createFromParcel(parcel: Parcel): EssentialsItem {
            // Arguments are evaluated left to right, so label is read before value, which matches
            // the write order.
            return EssentialsItem(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<EssentialsItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(value)
    }
}
