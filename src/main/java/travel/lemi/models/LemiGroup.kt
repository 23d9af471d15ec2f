/*
 * Describes a group with text details, an optional picture, member counts, sales with a currency,
 * two user lists and a list of coupons, and flattens it into a Parcel. writeToParcel and
 * createFromParcel walk the fields in one shared order and hand nested objects to Picture, User
 * and MarketCoupon, so both sides must change together. Hashing uses only the id.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class LemiGroup(val _id : String,
                     val name : String,
                     val location: String,
                     val description: String,
                     val picture: Picture?,
                     val num_personal: Int,
                     val num_business: Int,
                     val sales: Float,
                     val currency: String,
                     val personal: MutableList<User>,
                     val business: MutableList<User>,
                     val promos : MutableList<MarketCoupon>
) : Parcelable {
    // Groups are hashed by id only
    override fun hashCode(): Int {
        // The generated equals still compares every field, so equal groups get equal hashes.
        // Groups that share an id but differ elsewhere get the same hash yet stay unequal. For
        // example, an id of "a" hashes to 97 * 31 = 3007.
        return _id.hashCode() * 31
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeString(location)
        parcel.writeString(description)
        // A 0/1 flag records whether a picture follows, so the reader knows whether to call
        // Picture.createFromParcel.
        if (picture == null) {
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            picture.writeToParcel(parcel,flags)
        }
        parcel.writeInt(num_personal)
        parcel.writeInt(num_business)
        parcel.writeFloat(sales)
        parcel.writeString(currency)
        // Each list is prefixed by its size, so the reader knows how many entries to consume
        // before the next section starts.
        parcel.writeInt(personal.size)
        for (user in personal) {
            user.writeToParcel(parcel,flags)
        }
        parcel.writeInt(business.size)
        for (user in business) {
            user.writeToParcel(parcel,flags)
        }
        parcel.writeInt(promos.size)
        for (coupon in promos){
            coupon.writeToParcel(parcel,flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<LemiGroup> {
        override fun createFromParcel(parcel: Parcel): LemiGroup {
            val id = parcel.readString()!!
            val name = parcel.readString()!!
            val location = parcel.readString()!!
            val description = parcel.readString()!!

            var picture: Picture? = null
            if (parcel.readInt() != 0 ){
                picture = Picture.createFromParcel(parcel)
            }

            val numPersonal = parcel.readInt()
            val numBusiness = parcel.readInt()
            val sales = parcel.readFloat()
            val currency = parcel.readString()!!

            //Personal list
            var usersSize = parcel.readInt()
            val personal : MutableList<User> = mutableListOf()
            for (i in 0 until usersSize){
                val user = User.createFromParcel(parcel)
                personal.add(user)
            }
            //Business list
            usersSize = parcel.readInt()
            val business : MutableList<User> = mutableListOf()
            for (i in 0 until usersSize){
                val user = User.createFromParcel(parcel)
                business.add(user)
            }
            //Coupons list
            usersSize = parcel.readInt()
            val promos : MutableList<MarketCoupon> = mutableListOf()
            for (i in 0 until usersSize){
                val item = MarketCoupon.createFromParcel(parcel)
                promos.add(item)
            }
            // num_personal and num_business are taken from the parcel as written; they are not
            // recomputed from the sizes of the lists.
            return LemiGroup(id, name, location, description, picture, numPersonal, numBusiness, sales, currency, personal, business, promos)
        }

        override fun newArray(size: Int): Array<LemiGroup?> {
            return arrayOfNulls(size)
        }
    }
}
