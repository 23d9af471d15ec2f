/*
 * Holds an optional title and an optional list of label/value entries, and writes them into a
 * Parcel. The order is title, a presence flag, the item count, then each item, and
 * createFromParcel reads them back in that same order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Essentials(
    val title: String?,
    val items: List<EssentialsItem>?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Essentials> {
        override fun createFromParcel(parcel: Parcel): Essentials {
            // The title is nullable, so a null written by writeString is read back as null without
            // a check.
            val title = parcel.readString()

            val hasItems = parcel.readInt()
            // A flag of 0 restores null. An empty list was written as 1 then 0, so it comes back
            // empty.
            val items: List<EssentialsItem>? = if (hasItems == 0) null else mutableListOf<EssentialsItem>().apply {
                repeat(parcel.readInt()) {
                    add(EssentialsItem.CREATOR.createFromParcel(parcel))
                }
            }

            return Essentials(title, items)
        }

        override fun newArray(size: Int): Array<Essentials?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        if (items == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(items.size)
            for (item in items) {
                item.writeToParcel(dest, flags)
            }
        }
    }
}
