/*
 * Holds a list's counts and flags plus per-card maps keyed by string ids, and makes them
 * Parcelable so Android can pass them between components. writeToParcel and the Parcel constructor
 * are a matched pair: the constructor must read each value in exactly the order writeToParcel
 * writes it, so any field change must be made in both.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

//counts and per-card data for a list
data class ListMeta(val num_remarks: Int, val num_likes: Int, val liked: Boolean,
                    val num_bookmarks: Int, var bookmarked: Boolean,
                    val dates_by_id: HashMap<String, String>,
                    var card_likes: List<String>?,
                    val num_likes_by_card_id: HashMap<String, Int>,
                    val num_remarks_by_card_id: HashMap<String, Int>?,
                    val my_remarked_by_id: HashMap<String, Boolean>?,
                    val saves_by_card_id: HashMap<String, Int>) : Parcelable {

    /**
     * Kotlin evaluates these arguments left to right, so each read consumes the next value that
     * writeToParcel wrote.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt(),
        parcel.readInt() != 0,
            hashMapOf<String, String>().apply {
                // Each map arrives as an entry count followed by that many key/value pairs; a
                // count of 0 yields an empty map.
                repeat(parcel.readInt()) {
                    put(parcel.readString(), parcel.readString())
                }
            },
            parcel.createStringArrayList(),
            hashMapOf<String, Int>().apply {
                repeat(parcel.readInt()) {
                    put(parcel.readString(), parcel.readInt())
                }
            },
            if (parcel.readInt() != 0) {
                // Reached only when the preceding presence flag is nonzero; a flag of 0 means the
                // map was null and nothing more was written for it.
                hashMapOf<String, Int>().apply {
                    repeat(parcel.readInt()) {
                        put(parcel.readString(), parcel.readInt())}
                }
            } else { null },
            if (parcel.readInt() != 0) {
                hashMapOf<String, Boolean>().apply {
                    repeat(parcel.readInt()) {
                        put(parcel.readString(), parcel.readInt() != 0)
                    }
                }
            } else { null },
            hashMapOf<String, Int>().apply {
                repeat(parcel.readInt()) {
                    put(parcel.readString(), parcel.readInt())
                }
            }

    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(num_remarks)
        parcel.writeInt(num_likes)
        // Booleans travel as ints, 1 for true and 0 for false, matching the != 0 checks on read.
        parcel.writeInt(if (liked) 1 else 0)
        parcel.writeInt(num_bookmarks)
        parcel.writeInt(if (bookmarked) 1 else 0)
        var size1 = dates_by_id.size
        parcel.writeInt(size1)
        for ((key, value) in dates_by_id) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
        // card_likes is nullable; the platform string-list helpers carry that null, and
        // createStringArrayList restores it.
        parcel.writeStringList(card_likes)
        var size2 = num_likes_by_card_id.size
        parcel.writeInt(size2)
        for ((key, value) in num_likes_by_card_id) {
            parcel.writeString(key)
            parcel.writeInt(value)
        }
        // Nullable maps get a presence flag first: null writes just 0, while a map {"a" → 2}
        // writes 1, 1, "a", 2.
        if (num_remarks_by_card_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            var size3 = num_remarks_by_card_id.size
            parcel.writeInt(size3)
            for ((key, value) in num_remarks_by_card_id) {
                parcel.writeString(key)
                parcel.writeInt(value)
            }
        }
        if (my_remarked_by_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            var size4 = my_remarked_by_id.size
            parcel.writeInt(size4)
            for ((key, value) in my_remarked_by_id) {
                parcel.writeString(key)
                parcel.writeInt(if (value) 1 else 0)
            }
        }
        // Written last, so it must also stay last in the constructor's argument list.
        var size5 = saves_by_card_id.size
        parcel.writeInt(size5)
        for ((key, value) in saves_by_card_id) {
            parcel.writeString(key)
            parcel.writeInt(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ListMeta> {
        override fun createFromParcel(parcel: Parcel): ListMeta {
            return ListMeta(parcel)
        }

        override fun newArray(size: Int): Array<ListMeta?> {
            return arrayOfNulls(size)
        }
    }
}
