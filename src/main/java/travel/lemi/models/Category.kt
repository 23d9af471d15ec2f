/*
 * Models a category with an id, an editable name and a top value, and moves it through Android
 * parcels by writing its three strings in a fixed order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Category(
        val _id: String,
        var name: String,
        val top: String
): Parcelable {
    /**
     * Only _id feeds the hash, so categories with the same id hash alike even after name changes,
     * while equals still compares all three fields.
     */
    override fun hashCode(): Int =
            31 * _id.hashCode()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(name)
        dest.writeString(top)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<Category> {
        override fun createFromParcel(source: Parcel): Category =
                Category(
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!
                )

        override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
    }
}
