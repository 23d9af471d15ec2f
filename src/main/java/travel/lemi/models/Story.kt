/*
 * Holds a story with optional text and picture as a Parcelable: writeToParcel emits _id, text,
 * title, a 0 or 1 flag, then the Picture, and the Parcel constructor reads that order back.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Story(val _id: String,
                 val text: String?,
                 val title: String,
                 var picture: Picture?) : Parcelable {
    /**
     * Hash uses _id only, consistent with equals.
     */
    override fun hashCode(): Int = (_id.hashCode() * 31)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Story) return false

        if (_id != other._id) return false
        if (text != other.text) return false
        if (title != other.title) return false
        if (picture != other.picture) return false

        return true
    }

    companion object CREATOR : Parcelable.Creator<Story> {
        override fun createFromParcel(parcel: Parcel): Story {
            return Story(parcel)
        }

        override fun newArray(size: Int): Array<Story?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * title is written non-null, so its !! read holds for parcels from writeToParcel, while text
     * may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else Picture.CREATOR.createFromParcel(parcel))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(text)
        parcel.writeString(title)
        if (picture == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // picture is a var, so Kotlin cannot smart-cast it after the null check and needs !!.
            picture!!.writeToParcel(parcel, flags)
        }
    }
}
