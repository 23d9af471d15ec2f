/*
 * Describes a user as a Parcelable. writeToParcel and the Parcel constructor must visit fields in
 * the same order, with each optional Picture preceded by a 0 or 1 int telling the reader whether
 * picture data follows. followState maps the friendship text to a FollowState.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

import travel.lemi.views.FollowState

data class SimpleUser(val _id: String,
                      val username: String,
                      val name: String?,
                      val coverPhoto: Picture?,
                      val profile_theme: String?,
                      var bio: String?,
                      var friendship: String?,
                      val picture: Picture?) : Parcelable {

    /**
     * Only _id feeds the hash, which stays consistent with equals because equal users share _id.
     */
    override fun hashCode(): Int {
        return (_id.hashCode() * 31)
    }

    fun followState(): FollowState {
        return try {
            // A null friendship is treated as "NONE"; valueOf matches names exactly, so unknown or
            // differently cased text lands in the catch and yields NONE.
            FollowState.valueOf(friendship ?: "NONE")
        } catch (e: IllegalArgumentException) {
            FollowState.NONE
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SimpleUser) return false

        if (_id != other._id) return false
        if (username != other.username) return false
        if (name != other.name) return false
        if (coverPhoto != other.coverPhoto) return false
        if (profile_theme != other.profile_theme) return false
        if (bio != other.bio) return false
        if (friendship != other.friendship) return false
        if (picture != other.picture) return false

        return true
    }

    companion object CREATOR : Parcelable.Creator<SimpleUser> {
        override fun createFromParcel(parcel: Parcel): SimpleUser {
            return SimpleUser(parcel)
        }

        override fun newArray(size: Int): Array<SimpleUser?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in writeToParcel's order; _id and username are written non-null there, so the
     * !! reads hold for parcels it produced.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            if (parcel.readInt() == 0) null else Picture.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Picture.CREATOR.createFromParcel(parcel))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(username)
        parcel.writeString(name)
        // Writing 0 alone keeps the stream aligned: the reader sees 0, builds null and goes
        // straight on to the next string.
        if (coverPhoto == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            coverPhoto.writeToParcel(parcel, flags)
        }
        parcel.writeString(profile_theme)
        parcel.writeString(bio)
        parcel.writeString(friendship)
        if (picture == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            picture.writeToParcel(parcel, flags)
        }
    }
}
