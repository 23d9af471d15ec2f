/*
 * Groups a named exhibition with an optional picture and an optional list of User entries, and
 * flattens it into a Parcel. Each nullable part is preceded by an int flag, 0 for null and 1 for
 * present. The businesses list also carries its count. createFromParcel reads the same sequence in
 * the same order.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class Exhibition(
    val _id: String,
    val name: String,
    var picture: Picture?,
    var businesses: List<User>?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Exhibition> {
        override fun createFromParcel(parcel: Parcel): Exhibition {
            val _id = parcel.readString()!!
            val name = parcel.readString()!!
            val hasPicture = parcel.readInt()
            val picture: Picture? = if (hasPicture == 0) null else Picture.CREATOR.createFromParcel(parcel)
            val hasBusinesses = parcel.readInt()
            // The list is built inside the constructor call, after the picture block has been
            // read. The count and each User are therefore read only at that point.
            return Exhibition(_id, name, picture, if (hasBusinesses == 0) null else mutableListOf<User>().apply {
                repeat(parcel.readInt()) {
                    add(User.CREATOR.createFromParcel(parcel))
                }
            })
        }

        override fun newArray(size: Int): Array<Exhibition?> {
            return arrayOfNulls(size)
        }
    }

    // Hashes on the id only; exhibitions that are equal always share it.
    override fun hashCode(): Int {
        return _id.hashCode() * 31
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(name)

        if (picture == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Because picture is a var property, Kotlin does not smart-cast it after the null
            // check. The safe call is needed here, and the double bang below is needed for
            // businesses.
            picture?.writeToParcel(dest, flags)
        }

        if (businesses == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(businesses!!.size)
            for (business in businesses!!) {
                business.writeToParcel(dest, flags)
            }
        }
    }
}
