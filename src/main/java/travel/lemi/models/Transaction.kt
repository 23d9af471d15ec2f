/*
 * Holds one transaction row and lets it cross Android component boundaries as a Parcelable.
 * writeToParcel writes nine strings, then an int flag, then the picture only when the flag is 1.
 * The Parcel constructor reads the fields back in that same order, and CREATOR hands the parcel to
 * it. Only picture is mutable.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Transaction(
    val _id: String,
    val title: String,
    val subtitle: String,
    val date: String,
    val value: String,
    val valueColor: String,
    val title2: String?, //TODO make this list ?
    val value2: String?, //TODO make this list ?
    val value2Color: String?, //TODO make this list ?
    var picture: Picture?
) :  Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; if any of the first six strings
     * comes back null, !! throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // A leading int flag tells whether a picture follows
        if (parcel.readInt() == 0) null else Picture.CREATOR.createFromParcel(parcel)
    ) {
    }

    /**
     * Hashes only _id, while the generated equals compares every field, so equal objects still
     * share a hash. Changing picture never moves an object between hash buckets.
     */
    override fun hashCode(): Int {
        return _id.hashCode() * 31
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(date)
        parcel.writeString(value)
        parcel.writeString(valueColor)
        parcel.writeString(title2)
        parcel.writeString(value2)
        parcel.writeString(value2Color)
        // Copied to a local because picture is a var, which cannot be smart-cast to non-null.
        val picture = this.picture
        if (picture == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            picture.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR when it reads this type from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<Transaction> {
        override fun createFromParcel(parcel: Parcel): Transaction {
            return Transaction(parcel)
        }

        /**
         * Returns a fresh array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Transaction?> {
            return arrayOfNulls(size)
        }
    }
}
