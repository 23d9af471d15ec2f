/*
 * Carries four translation strings as a Parcelable, written and read in declaration order.
 * toString renders the object as JSON instead of the data-class form.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

data class TranslationFeedBack(
    val originalWriteUp: String,
    val automaticTranslation: String,
    val userTranslation: String,
    val targetLanguage: String,
) : Parcelable {
    /**
     * Builds a new Gson on each call and serializes all four properties, so logs and string
     * templates show JSON.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }

    /**
     * Any null string read here fails through !!, since every property is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * Combines the four hashes as a base-31 polynomial in declaration order, so swapping two
     * values usually changes the result. For example, if only targetLanguage hashed to 5 and the
     * rest to 0, the result is 5. Overflow wraps silently.
     */
    override fun hashCode(): Int {
        return ((originalWriteUp.hashCode() * 31 +
                automaticTranslation.hashCode()) * 31 +
                userTranslation.hashCode()) * 31 +
                targetLanguage.hashCode()
    }

    /**
     * The order here must match the constructor's reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalWriteUp)
        parcel.writeString(automaticTranslation)
        parcel.writeString(userTranslation)
        parcel.writeString(targetLanguage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TranslationFeedBack> {
        override fun createFromParcel(parcel: Parcel): TranslationFeedBack {
            return TranslationFeedBack(parcel)
        }

        override fun newArray(size: Int): Array<TranslationFeedBack?> {
            return arrayOfNulls(size)
        }
    }
}
