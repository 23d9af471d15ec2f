package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The CREATOR that @Parcelize generates is a static field Kotlin source can't see; these give the
 * hand-written parcel readers access to it.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> creator(type: Class<T>) = type.getField("CREATOR").get(null) as Parcelable.Creator<T>

val LemiList.Companion.CREATOR: Parcelable.Creator<LemiList> get() = creator(LemiList::class.java)
val User.Companion.CREATOR: Parcelable.Creator<User> get() = creator(User::class.java)
val Product.Companion.CREATOR: Parcelable.Creator<Product> get() = creator(Product::class.java)
fun User.Companion.createFromParcel(parcel: Parcel): User = CREATOR.createFromParcel(parcel)
