/*
 * Holds a messaging user's profile data as a Parcelable. Only status and lastActiveAt are mutable.
 * writeToParcel writes five strings, the nullable shareText, a long and an int for the flag.
 * CREATOR reads those values back in that order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class UserMessage(
    val id: String,
    val avatarUrl: String,
    var status: String,
    val name: String,
    val type: String,
    val shareText: String?,
    var lastActiveAt: Long,
    val ambassador: Boolean
) : Parcelable {


    /**
     * Includes the mutable status and lastActiveAt, so changing either alters the hash; do not
     * change them while the object sits in a hash-based collection. A null shareText adds 0, and
     * Long.hashCode folds the high and low 32 bits together.
     */
    override fun hashCode(): Int {
        var r = id.hashCode()
        r = r * 31 + avatarUrl.hashCode()
        r = r * 31 + status.hashCode()
        r = r * 31 + name.hashCode()
        r = r * 31 + type.hashCode()
        r = r * 31 + (shareText?.hashCode() ?: 0)
        r = r * 31 + lastActiveAt.hashCode()
        // Example: with r at 10 and ambassador true, the result is 311.
        r = r * 31 + if (ambassador) 1 else 0
        return r
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(avatarUrl)
        parcel.writeString(status)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(shareText)
        parcel.writeLong(lastActiveAt)
        parcel.writeInt(if (ambassador) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<UserMessage> {

        override fun createFromParcel(parcel: Parcel): UserMessage {
            // Mirrors writeToParcel's order; any nonzero int restores ambassador as true.
            return UserMessage(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readLong(),
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<UserMessage?> {
            return arrayOfNulls(size)
        }
    }
}
