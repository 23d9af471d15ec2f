/*
 * Names the three categories an item can have and maps each one to a localized label. In a Parcel,
 * a constant is stored as its enum name.
 */
package travel.lemi.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import travel.lemi.R

enum class Genre(val value: String) : Parcelable {
    /**
     * SerializedName makes Gson read and write the lowercase string instead of the constant name.
     */
    @SerializedName("wishlist")
    WISHLIST("wishlist"),

    @SerializedName("recommendation")
    RECOMMENDATION("recommendation"),

    @SerializedName("memory")
    MEMORY("memory");

    fun humanName(context: Context) = when (this) {
        WISHLIST -> context.getString(R.string.wishlist)
        MEMORY -> context.getString(R.string.memory)
        RECOMMENDATION -> context.getString(R.string.recommendation)
    }

    companion object CREATOR : Parcelable.Creator<Genre> {
        override fun createFromParcel(parcel: Parcel): Genre {
            // The parcel holds the constant name written by writeToParcel, not value. valueOf
            // throws IllegalArgumentException for any string that is not a constant name.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Genre?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
    }
}
