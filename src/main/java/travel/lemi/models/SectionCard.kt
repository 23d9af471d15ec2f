/*
 * Parcelable id-and-name pair whose Parcel layout is _id, then name.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class SectionCard(val _id: String, val name: String) : Parcelable {
    /**
     * The hash depends on _id only, while the generated equals compares both fields, so cards with
     * the same _id but different names share a hash without being equal.
     */
    override fun hashCode(): Int {
        return _id.hashCode() * 31
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<SectionCard> {
        override fun createFromParcel(parcel: Parcel): SectionCard {
            return SectionCard(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SectionCard?> {
            return arrayOfNulls(size)
        }
    }
}
