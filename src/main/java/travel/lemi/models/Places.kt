/*
 * Holds a place's id, name and subtitle and copies them to and from an Android Parcel as three
 * strings in that order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Places(val id: String, val name: String, val subtitle: String): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(id)
            writeString(name)
            writeString(subtitle)
        }
    }

    companion object CREATOR: Parcelable.Creator<Places> {

        override fun createFromParcel(parcel: Parcel): Places {
            return parcel.run {
                // Arguments are evaluated left to right, so the reads follow the write order; !!
                // throws on a null string.
                Places(readString()!!, readString()!!, readString()!!)
            }
        }

        override fun newArray(size: Int): Array<Places?> = arrayOfNulls(size)

    }
}
