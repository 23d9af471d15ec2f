/*
 * Pairs a home city with further cities and makes them Parcelable by delegating each City to
 * City's own parcel format, with the constructor reading back in write order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Location(val home_city: City, val additional_cities: List<City>) : Parcelable {

    constructor(parcel: Parcel) : this(
        City.CREATOR.createFromParcel(parcel),
        mutableListOf<City>().apply { repeat(parcel.readInt()) { add(City.CREATOR.createFromParcel(parcel)) } })

    /**
     * With two additional cities the parcel holds home city, 2, first city, second city; an empty
     * list writes only 0, since 0..-1 is empty.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        home_city.writeToParcel(parcel, flags)
        val size = additional_cities.size
        parcel.writeInt(size)
        for (i in 0..size - 1) {
            additional_cities[i].writeToParcel(parcel, flags)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(parcel)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
