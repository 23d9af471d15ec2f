/*
 * Wraps a mutable list of coordinate numbers and makes it Parcelable by writing the list length
 * followed by each value as a double. The creator reads that same layout back in the same order,
 * so the writer and the reader must change together.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class GeoLocation(var coordinates : MutableList<Double>) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(coordinates.count())
        coordinates.forEach { out.writeDouble(it.toDouble()) }
    }

    companion object CREATOR : Parcelable.Creator<GeoLocation> {
        override fun createFromParcel(parcel: Parcel): GeoLocation {
            // The count written first decides how many doubles are read; an empty list writes 0
            // and comes back as an empty list.
            val coordCount = parcel.readInt()
            val coord : MutableList<Double> = mutableListOf()
            for (i in 0 until coordCount){
                coord.add(parcel.readDouble())
            }
            return GeoLocation(coord)
        }

        override fun newArray(size: Int): Array<GeoLocation?> {
            return arrayOfNulls(size)
        }
    }
}
