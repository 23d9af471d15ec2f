/*
 * Carries a list of LemiList collections through Android parcels by writing a count and then each
 * list, and rebuilds them in the same order through LemiList.CREATOR.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Bookmarks(
        val collections: List<LemiList>
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count goes first because the creator reads it to size the rebuilt list before
        // reading any entries.
        dest.writeInt(collections.size)
        collections.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<Bookmarks> {
        override fun createFromParcel(source: Parcel): Bookmarks {
            val loadedLists = List<LemiList>(source.readInt()) {
                LemiList.CREATOR.createFromParcel(source)
            }
            return Bookmarks(loadedLists)
        }

        override fun newArray(size: Int): Array<Bookmarks?> = arrayOfNulls(size)
    }
}
