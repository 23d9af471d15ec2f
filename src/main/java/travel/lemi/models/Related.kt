/*
 * Parcelable holder for a titled group of LemiList entries; writeToParcel and createFromParcel
 * must handle the fields in the same order, so any field change needs edits in both.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Related(
    val title: String?,
    val count: Int?,
    val lists: List<LemiList>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // Each nullable field is preceded by a 0/1 flag: 0 means null and no value follows, 1
        // means the value follows.
        if (count == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(count)
        }
        if (lists == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The size goes first so that createFromParcel knows how many LemiList entries to read
            // back.
            parcel.writeInt(lists.size)
            lists.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Related> {
        override fun createFromParcel(parcel: Parcel): Related {
            return Related(
                title = parcel.readString(),
                count = if (parcel.readInt() == 0) null else parcel.readInt(),
                lists = if (parcel.readInt() == 0) null else
                    parcel.readInt().let { size ->
                        ArrayList<LemiList>(size).apply {
                            for (i in 0 until size)
                                add(LemiList.CREATOR.createFromParcel(parcel))
                        }
                    }
            )

        }

        override fun newArray(size: Int): Array<Related?> {
            return arrayOfNulls(size)
        }
    }
}
