/*
 * Describes a city with optional zoom, colour, banner, picture and LemiList lists, plus selection
 * and header flags, and moves it through Android parcels. writeToParcel and
 * Creator.createFromParcel must keep exactly the same field order, since the parcel holds no field
 * names. Each nullable non-string field is preceded by a 0/1 presence flag, while the nullable
 * strings rely on the parcel's own null handling.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class City(
        val id: String,
        val name: String,
        val subtitle: String,
        val zoom: Int?,
        val color: String?,
        val banner: String?,
        val longitude: Double = 0.0,
        val latitude: Double = 0.0,
        val picture: Picture? = null,
        val lists: List<LemiList>? = null,
        var selected: Boolean = false,
        val isHeader: Boolean = false
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(subtitle)
        // A presence flag comes before the value: a zoom of 12 is written as 1 then 12, and null
        // as a lone 0, which the creator mirrors by reading the flag first.
        if (zoom == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(zoom)
        }
        dest.writeString(color)
        dest.writeString(banner)
        dest.writeDouble(longitude)
        dest.writeDouble(latitude)
        if (picture == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            picture.writeToParcel(dest, flags)
        }
        // Lists are written as flag, size, then each list, so two lists give 1, 2, list, list, and
        // the creator rebuilds them with List(size).
        if (lists == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(lists.size)
            lists.forEach { it.writeToParcel(dest, flags) }
        }
        // Booleans are stored as ints, and reading treats any nonzero value as true.
        dest.writeInt(if (selected) 1 else 0)
        dest.writeInt(if (isHeader) 1 else 0)
    }

    /**
     * An empty id returns the caller's fallback text, and any other id returns name.
     */
    fun nameOr(allCities: String): String = if (id != "") name else allCities

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<City> {
        /**
         * Reads fields in writeToParcel's order; the non-null strings use !!, so a null in those
         * slots throws.
         */
        override fun createFromParcel(source: Parcel): City =
                City(
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        with (source.readInt()) {
                            when (this) {
                                0 -> null
                                else -> source.readInt()
                            }
                        },
                        source.readString(),
                        source.readString(),
                        source.readDouble(),
                        source.readDouble(),
                        with (source.readInt()) {
                            when (this) {
                                0 -> null
                                else -> Picture.CREATOR.createFromParcel(source)
                            }
                        },
                        with (source.readInt()) {
                            when (this) {
                                0 -> null
                                else -> List(source.readInt()) {
                                    LemiList.CREATOR.createFromParcel(source)
                                }
                            }
                        },
                        source.readInt() != 0,
                        source.readInt() != 0
                )

        override fun newArray(size: Int): Array<City?> = arrayOfNulls(size)
    }
}
