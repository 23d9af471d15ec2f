/*
 * Card holds one place record: its categories, pictures, contact details, opening hours, amenity
 * flags and coupons. It builds display strings from these, such as a dot-joined category line, a
 * comma-joined notes line and today's hours. As a Parcelable, writeToParcel and the parcel
 * constructor must handle fields in exactly the same order, and each nullable object or collection
 * is preceded by a 1/0 presence int and, for collections, a size. After Gson parsing,
 * gsonPostProcess replaces a missing userPhotosById with an empty map. Other helpers turn the
 * stored coordinates into map and platform locations, check Auth.lists for saved state, and merge
 * the card with list data into a Post.
 */
package travel.lemi.models

import android.content.Context
import android.location.LocationManager
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import travel.lemi.App
import travel.lemi.R
import travel.lemi.api.Auth
import travel.lemi.api.PostProcessable

/**
 * Place record parsed from JSON and passed between components as a Parcelable; any new field must
 * be added to the primary constructor, the parcel constructor and writeToParcel at matching
 * positions.
 */
data class Card(
    val _id: String,
    var name: String?,
    val category: Category?,
    val categorySecondary: Category?,
    val category3: Category?,
    val category4: Category?,
    val category5: Category?,
    val app_styles: List<String>?,
    val pictures: List<Picture>?,
    var address: String?,
    var card_writeup: String?,

    var allcategory: String?,
    var allcategoryId: String?,
    var allcategoryPos: ArrayList<Int>?,

    val location: GeoLocation?,

    var phone: String?,
    var email: String?,
    val facebook: String?,
    val instagram: String?,
    var website: String?,

    var userPhotosById: HashMap<String, List<Picture>>?,

    // keyed by lowercase weekday name, e.g. "monday"
    val openingHours: HashMap<String, WorkingDay>?,

    val cashOnly: Boolean,
    val englishMenu: Boolean,
    val walkinOnly: Boolean,

    val indoors: Boolean,
    val outdoors: Boolean,
    val sheltered: Boolean,
    val airConditioning: Boolean,
    val heaters: Boolean,
    val fans: Boolean,

    val nearestCityCountry: String?,
    val nearestCityId: String?,
    val nearestCityName: String?,
    val nearestCitySubtitle: String?,

    val googlePlaceIds: List<String>?,

    val primary_owner: SimpleUser?,

    val bullets: String?,
    val slug: String?,
    val bookingUrl: String?,

    var translatedWriteup: String? = null,

    val online: Boolean = false,

    var orderNumber: Int = 1,

    val takeout: Boolean,
    val delivery: Boolean,

    val business_status: String?,

    val gift_coupons: Boolean,
    val gift_coupons_reason: String?,
    val edit_url: String?,

    var distance: Float = 0.0f,

    var selectMode: String? = "",

    val verified: Boolean? = false,

    val coupons: List<MarketCoupon>?
) : Parcelable, PostProcessable {
    // Hashes only _id, while the generated equals still compares every field; cards that are equal
    // always share an _id, so equal cards still get equal hashes.
    override fun hashCode(): Int {
        return _id.hashCode() * 31
    }

    // Keeps the five category slots in slot order and drops nulls, so a card with only category
    // and category3 set yields two items.
    private fun getCategories(): List<Category> {
        return listOfNotNull(category, categorySecondary, category3, category4, category5)
    }

    // Category names come first, then app_styles, and empty strings are dropped before joining
    // with a spaced middle dot; for example "Cafe", "" and the style "Cozy" give "Cafe · Cozy".
    fun getBulletedCategoriesAndStyles(): String {
        // get name from the category objects
        var allItems = getCategories().map { it.name }.toMutableList()
        // A null app_styles adds nothing, so only category names are used.
        app_styles?.let { allItems.addAll(it) }

        val listWithoutEmpty = allItems.filter { it!!.isNotEmpty() }
        return listWithoutEmpty.joinToString(" \u00b7 ")
    }


    // The platform uses this creator to rebuild a Card through the parcel constructor; newArray
    // returns an array filled with nulls.
    companion object CREATOR : Parcelable.Creator<Card> {
        override fun createFromParcel(parcel: Parcel): Card {
            return Card(parcel)
        }

        override fun newArray(size: Int): Array<Card?> {
            return arrayOfNulls(size)
        }
    }

    // Adds one localized label for each true flag in a fixed order and joins them with ", "; if
    // only cashOnly and outdoors are set, the result is those two labels in that order.
    fun getNotesAsString(): String {
        val notes = mutableListOf<String>()
        // When App.context is null, every label is skipped and the method returns an empty string.
        if (cashOnly) App.context?.getString(R.string.cash_only)?.let { notes.add(it) }
        if (englishMenu) App.context?.getString(R.string.english_menu_available)?.let { notes.add(it) }
        if (walkinOnly) App.context?.getString(R.string.walk_in_only)?.let { notes.add(it) }
        if (indoors) App.context?.getString(R.string.indoors)?.let { notes.add(it) }
        if (outdoors) App.context?.getString(R.string.outdoors)?.let { notes.add(it) }
        if (sheltered) App.context?.getString(R.string.sheltered_but_open_air)?.let { notes.add(it) }
        if (airConditioning) App.context?.getString(R.string.air_conditioning)?.let { notes.add(it) }
        if (heaters) App.context?.getString(R.string.heaters)?.let { notes.add(it) }
        if (fans) App.context?.getString(R.string.fans)?.let { notes.add(it) }

        return notes.joinToString(", ")
    }


    // The name is used as the map key unchanged, so callers must pass the lowercase weekday form
    // such as "monday"; the result is null if there are no hours or no entry for that day.
    fun openingHoursForDayWithName(name: String, context: Context): String? {
        val day = openingHours?.get(name)
        val output = day?.toFormattedString(context)
        return output
    }

    fun openingHoursForTodayAsString(context: Context): String? {
        // Formats the weekday in Locale.US and lowercases it, for example "tuesday", so the lookup
        // matches the keys whatever the device language.
        val workingDay: String = SimpleDateFormat("EEEE", Locale.US).format(Date()).lowercase()
        // Null comes back when there is no hours map, no entry for today, or no formatted text.
        val day = openingHours?.get(workingDay) ?: return null
        val dayString: String = day.toFormattedString(context) ?: return null
        if (dayString.isEmpty()) {
            return null
        }
        // A "Closed" result is returned without the "Open today: " prefix that every other
        // non-empty result gets.
        if (dayString == "Closed") {
            return dayString
        }
        val x = "Open today: " + dayString
        return x
    }

    // Reads values in the exact order writeToParcel writes them; each optional object or list
    // first reads its presence int, and reads the payload only when that int is non-zero.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { Category.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { Category.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { Category.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { Category.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { Category.CREATOR.createFromParcel(parcel) },
        parcel.createStringArrayList(),
        parcel.readInt().takeIf { it != 0 }?.let {
            // The pictures list reads a count and then that many Picture records.
            ArrayList<Picture>().apply {
                repeat(parcel.readInt()) {
                    add(Picture.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { ArrayList<Int>().apply { repeat(parcel.readInt()) { add(parcel.readInt()) } } },
        parcel.readInt().takeIf { it != 0 }?.let { GeoLocation.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let {
            // Each userPhotosById entry is a key, a picture count and that many pictures,
            // mirroring the nested loop in writeToParcel.
            HashMap<String, List<Picture>>().apply {
                repeat(parcel.readInt()) {
                    val key = parcel.readString()
                    val value = ArrayList<Picture>().apply {
                        repeat(parcel.readInt()) {
                            add(Picture.CREATOR.createFromParcel(parcel))
                        }
                    }
                    // Keys are written from map keys, so they are expected to be non-null here.
                    put(key!!, value)
                }
            }
        },
        parcel.readInt().takeIf { it != 0 }?.let {
            // Each opening-hours entry is a weekday key followed directly by one WorkingDay
            // record.
            HashMap<String, WorkingDay>().apply {
                repeat(parcel.readInt()) {
                    val key = parcel.readString()
                    val value = WorkingDay.CREATOR.createFromParcel(parcel)
                    put(key!!, value)
                }
            }
        },
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readInt().takeIf { it != 0 }?.let { SimpleUser.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { ArrayList<MarketCoupon>().apply { repeat(parcel.readInt()) { add(MarketCoupon.CREATOR.createFromParcel(parcel)) } } }
    )

    // Coordinates are read as [longitude, latitude], so [139.7, 35.6] becomes LatLng(35.6, 139.7);
    // null when there is no location or no coordinates.
    fun latlng(): LatLng? {
        val coordinates = location?.coordinates ?: return null
        return LatLng(
            coordinates[1],
            coordinates[0]
        )
    }

    // Wraps latlng() in a platform Location, with GPS_PROVIDER used only as the provider label;
    // only latitude and longitude are set.
    fun locationOrNull(): android.location.Location? {
        val latlng = latlng() ?: return null
        val location = android.location.Location(LocationManager.GPS_PROVIDER)
        location.latitude = latlng.latitude
        location.longitude = latlng.longitude
        return location

    }

    // True when any card in any of the user's lists in Auth.lists has this _id; a list with null
    // cards counts as empty, and every card id is collected on each call.
    fun saved(): Boolean {
        return Auth.lists.map {
            (it.cards ?: emptyList()).map { it._id }
        }.flatten().contains(_id)
    }

    // Per-card values are looked up in the list's maps by this card's _id and get defaults when
    // missing: an empty writeup, Genre.WISHLIST, zero counts and an empty linkMetas list; pictures
    // and lang may stay null.
    fun toPost(lemiList: LemiList, listMeta: ListMeta): Post {
        return Post(
            _id,
            lemiList.user,
            lemiList,
            this,
            lemiList.writeupsById?.get(_id) ?: "",
            null,
            lemiList.genresById?.get(_id) ?: Genre.WISHLIST,
            pictures = lemiList.userPhotosById?.get(_id),
            num_likes = listMeta.num_likes_by_card_id[_id] ?: 0,
            num_saves = listMeta.saves_by_card_id[_id] ?: 0,
            num_remarks = listMeta.num_remarks_by_card_id?.get(_id) ?: 0,
            lang = lemiList.langsById?.get(_id),
            linkMetas = lemiList.linkMetasById?.get(_id) ?: ArrayList(),
        )
    }

    fun hasClosedPermanently(): Boolean {
        // The comparison ignores case, and a null business_status gives false.
        val isClosed = business_status.equals("CLOSED_PERMANENTLY", ignoreCase = true)
        return isClosed
    }

    // Replaces a missing userPhotosById with an empty map so later code and writeToParcel always
    // see a map after parsing.
    override fun gsonPostProcess() {
        if (userPhotosById == null) {
            userPhotosById = HashMap()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Write order is the wire format read back by the parcel constructor; reordering, adding or
    // removing a write without the matching read shifts every later field.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(name)

        // Writes a presence flag of 1 or 0, then the category itself only when it is present.
        category.let { dest.writeInt(it?.let { 1 } ?: 0); it?.writeToParcel(dest, flags) }
        categorySecondary.let { dest.writeInt(it?.let { 1 } ?: 0); it?.writeToParcel(dest, flags) }
        category3.let { dest.writeInt(it?.let { 1 } ?: 0); it?.writeToParcel(dest, flags) }
        category4.let { dest.writeInt(it?.let { 1 } ?: 0); it?.writeToParcel(dest, flags) }
        category5.let { dest.writeInt(it?.let { 1 } ?: 0); it?.writeToParcel(dest, flags) }

        // writeStringList accepts null, and createStringArrayList reads it back on the other side.
        dest.writeStringList(app_styles)
        pictures.let {
            dest.writeInt(it?.let { 1 } ?: 0)
            if (it != null) {
                dest.writeInt(it.size)
                it.forEach { it.writeToParcel(dest, flags) }
            }
        }
        dest.writeString(address)
        dest.writeString(card_writeup)
        dest.writeString(allcategory)
        dest.writeString(allcategoryId)

        // Writes a presence flag, the size and then each int, matching the inline ArrayList
        // reader.
        allcategoryPos.let {
            dest.writeInt(it?.let { 1 } ?: 0)
            if (it != null) {
                dest.writeInt(it.size)
                it.forEach { dest.writeInt(it) }
            }
        }

        location.let { dest.writeInt(it?.let { 1 } ?: 0); it?.writeToParcel(dest, flags) }

        dest.writeString(phone)
        dest.writeString(email)
        dest.writeString(facebook)
        dest.writeString(instagram)
        dest.writeString(website)

        // Writes a presence flag and the entry count, then for each entry its key, its picture
        // count and the pictures.
        userPhotosById.let {
            dest.writeInt(it?.let { 1 } ?: 0)
            if (it != null) {
                dest.writeInt(it.size)
                it.forEach {
                    dest.writeString(it.key)
                    dest.writeInt(it.value.size)
                    it.value.forEach { item ->
                        item.writeToParcel(dest, flags)
                    }
                }
            }
        }

        openingHours.let {
            dest.writeInt(it?.let { 1 } ?: 0)
            if (it != null) {
                dest.writeInt(it.size)
                it.forEach {
                    dest.writeString(it.key)
                    it.value.writeToParcel(dest, flags)
                }
            }
        }

        dest.writeInt(if (cashOnly) 1 else 0)
        dest.writeInt(if (englishMenu) 1 else 0)
        dest.writeInt(if (walkinOnly) 1 else 0)
        dest.writeInt(if (indoors) 1 else 0)
        dest.writeInt(if (outdoors) 1 else 0)
        dest.writeInt(if (sheltered) 1 else 0)
        dest.writeInt(if (airConditioning) 1 else 0)
        dest.writeInt(if (heaters) 1 else 0)
        dest.writeInt(if (fans) 1 else 0)

        dest.writeString(nearestCityCountry)
        dest.writeString(nearestCityId)
        dest.writeString(nearestCityName)
        dest.writeString(nearestCitySubtitle)

        dest.writeStringList(googlePlaceIds)
        // Uses the same 1-then-object or 0 layout as the categories, written in a different style.
        primary_owner?.let { dest.writeInt(1); it.writeToParcel(dest, flags) } ?: dest.writeInt(0)
        dest.writeString(bullets)
        dest.writeString(slug)
        dest.writeString(bookingUrl)
        dest.writeString(translatedWriteup)
        dest.writeInt(if (online) 1 else 0)
        dest.writeInt(orderNumber)
        dest.writeInt(if (takeout) 1 else 0)
        dest.writeInt(if (delivery) 1 else 0)
        dest.writeString(business_status)

        dest.writeInt(if (gift_coupons) 1 else 0)
        dest.writeString(gift_coupons_reason)
        dest.writeString(edit_url)
        dest.writeFloat(distance)

        dest.writeString(selectMode)

        // Writes a presence flag and then the value, so null, false and true all survive the round
        // trip.
        dest.writeInt(verified?.let { 1 } ?: 0)
        verified?.let { dest.writeInt(if (it) 1 else 0) }

        // Coupons come last in the format, so the reader finishes after them.
        coupons.let {
            dest.writeInt(it?.let { 1 } ?: 0)
            if (it != null) {
                dest.writeInt(it.size)
                it.forEach { it.writeToParcel(dest, flags) }
            }
        }
    }
}
