/*
 * Holds nine integer counters as a Parcelable, written and read as plain ints in declaration
 * order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Vanity(
    val places: Int,
    val countries: Int,
    val cities: Int,
    val badges: Int,
    val rewards: Int,
    val followers: Int,
    val following: Int,
    val bookmarks: Int,
    val recommendations: Int
): Parcelable{
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Folds the counters as a base-31 polynomial. Example: bookmarks=1, recommendations=2 and the
     * rest 0 gives 1*31+2=33. places=1 alone gives 31^8, which wraps past the Int range without
     * error.
     */
    override fun hashCode(): Int {
        var r = places
        r = r * 31 + countries
        r = r * 31 + cities
        r = r * 31 + badges
        r = r * 31 + rewards
        r = r * 31 + followers
        r = r * 31 + following
        r = r * 31 + bookmarks
        r = r * 31 + recommendations
        return r
    }

    /**
     * Int fields cannot be null, so no presence flags are needed; this order must match
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(places)
        parcel.writeInt(countries)
        parcel.writeInt(cities)
        parcel.writeInt(badges)
        parcel.writeInt(rewards)
        parcel.writeInt(followers)
        parcel.writeInt(following)
        parcel.writeInt(bookmarks)
        parcel.writeInt(recommendations)
    }

    companion object CREATOR : Parcelable.Creator<Vanity> {

        override fun createFromParcel(parcel: Parcel): Vanity {
            // Arguments are read positionally, so each readInt must line up with the field written
            // at the same step.
            return Vanity(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<Vanity?> {
            return arrayOfNulls(size)
        }
    }
}
