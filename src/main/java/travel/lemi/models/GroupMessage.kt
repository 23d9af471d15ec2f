/*
 * Carries a group's id, name and type, plus optional share text and an optional avatar URL,
 * through a Parcel as five strings in a fixed order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class GroupMessage(val id: String, val name: String, val groupType: String,
                        var shareText: String?, val avatarUrl: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(groupType)
        dest.writeString(shareText)
        dest.writeString(avatarUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupMessage> {
        override fun createFromParcel(parcel: Parcel): GroupMessage {
            // Fields are read back in the order they were written. The first three use !!, so a
            // parcel holding null for id, name or groupType throws on read.
            return GroupMessage(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GroupMessage?> = arrayOfNulls(size)
    }
}
