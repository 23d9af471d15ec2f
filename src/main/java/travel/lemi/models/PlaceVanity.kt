/*
 * Represents either a named place with an optional picture and LemiList entries, or a header row
 * marked by isHeader, and moves it through an Android Parcel. Both nullable parts are written
 * after a presence flag, and the lists also carry their count. isHeader is written last, so
 * CREATOR must read in that same sequence.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class PlaceVanity(val _id: String,
        val name: String,
        val picture: Picture?,
        val lists: List<LemiList>?,
        val isHeader: Boolean = false): Parcelable {

    // Only the id takes part in the hash
    override fun hashCode(): Int = _id.hashCode() * 31

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(_id)
            writeString(name)
            if (picture == null) {
                writeInt(0)
            } else {
                writeInt(1)
                picture.writeToParcel(out, flags)
            }
            if (lists == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(lists.size)
                lists.forEach {
                    it.writeToParcel(out, flags)
                }
            }
            writeInt(if (isHeader) 1 else 0)
        }
    }

    companion object {

        /**
         * Builds a header entry with an empty id, the given text as its name, and no picture or
         * lists.
         */
        fun createHeader(letter: String) = PlaceVanity("", letter, null, null, true)

        @JvmField val CREATOR: Parcelable.Creator<PlaceVanity> = object : Parcelable.Creator<PlaceVanity> {
            override fun createFromParcel(parcel: Parcel): PlaceVanity {
                return parcel.run {
                    val id = readString()!!
                    val name = readString()!!
                    val isEmptyPic = readInt() == 0
                    val pic = if (isEmptyPic) null else Picture.CREATOR.createFromParcel(this)
                    val lists = if (readInt() == 0) null
                    else List(readInt()) {
                        return@List LemiList.CREATOR.createFromParcel(this)
                    }
                    val header = readInt() != 0
                    PlaceVanity(id, name, pic, lists, header)
                }
            }

            override fun newArray(size: Int): Array<PlaceVanity?> {
                return arrayOfNulls(size)
            }
        }
    }


}
