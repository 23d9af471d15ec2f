/*
 * Link preview data that can be passed through a Parcel; toString renders it as JSON through Gson,
 * and the Parcel layout is the eight strings in constructor order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

data class RichPreview(
    val title: String,
    val description: String,
    val url: String,
    val displayUrl: String,
    val imageUrl: String?,
    val imageStyle: String,
    val deeplink: String?,
    val logoUrl: String?
) : Parcelable {
    override fun toString(): String {
        return Gson().toJson(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(url)
        parcel.writeString(displayUrl)
        parcel.writeString(imageUrl)
        parcel.writeString(imageStyle)
        parcel.writeString(deeplink)
        parcel.writeString(logoUrl)
    }

    companion object CREATOR : Parcelable.Creator<RichPreview> {
        /**
         * Reads the strings in the exact order writeToParcel wrote them; the non-null fields use
         * !!, so a parcel holding null for title, description, url, displayUrl or imageStyle
         * throws NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel): RichPreview {
            return RichPreview(
                title = parcel.readString()!!,
                description = parcel.readString()!!,
                url = parcel.readString()!!,
                displayUrl = parcel.readString()!!,
                imageUrl = parcel.readString(),
                imageStyle = parcel.readString()!!,
                deeplink = parcel.readString(),
                logoUrl = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RichPreview?> {
            return arrayOfNulls(size)
        }
    }
}
