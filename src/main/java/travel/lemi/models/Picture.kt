/*
 * Holds one image's id, url and optional metadata, writes them to an Android Parcel in field
 * order, and CREATOR reads them back in the same order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Picture(
        val _id: String,
        val url: String,
        val credit: String?,
        val shape: String?,
        val width: Int?,
        val height: Int?): Parcelable {

    // Only the id takes part in the hash
    override fun hashCode(): Int = _id.hashCode() * 31

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(_id)
        out.writeString(url)
        out.writeString(credit)
        out.writeString(shape)
        // Nullable ints get a presence flag first: width 300 writes 1 then 300, while null writes
        // just 0.
        if (width == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(width)
        }
        if (height == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(height)
        }
    }

    companion object CREATOR: Parcelable.Creator<Picture> {
        override fun createFromParcel(parcel: Parcel): Picture {
            return parcel.run {
                 // credit and shape are read without !!, so null strings survive the round trip.
                 // Each int's flag is read before deciding whether to read the value.
                 Picture(
                         readString()!!,
                         readString()!!,
                         readString(),
                         readString(),
                         if (readInt() == 0) null else readInt(),
                         if (readInt() == 0) null else readInt()
                 )
            }
        }

        override fun newArray(size: Int): Array<Picture?> = arrayOfNulls(size)

    }
}
