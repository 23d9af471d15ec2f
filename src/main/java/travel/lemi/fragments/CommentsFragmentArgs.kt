/*
 * Holds the four arguments of the comments screen and converts them to and from a Bundle or a
 * SavedStateHandle under fixed string keys. The two writers store every field, null ones included,
 * so a round trip through either one always finds all four keys present. The two readers check the
 * keys in the order title, listid, cardid, remarkid and throw IllegalArgumentException at the
 * first one that fails. title and listid must be present and non-null. cardid must be present but
 * may be null. remarkid may be absent, and then becomes null.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * cardid is nullable but has no default, so every caller must pass it, even as null; only remarkid
 * can be left out.
 */
data class CommentsFragmentArgs(
    val title: String,
    val listid: String,
    val cardid: String?,
    val remarkid: String? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        result.putString("listid", this.listid)
        // putString accepts null, so a null cardid is still stored as a present key, which is what
        // fromBundle requires for cardid.
        result.putString("cardid", this.cardid)
        result.putString("remarkid", this.remarkid)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("title", this.title)
        result.set("listid", this.listid)
        // As in toBundle, a null value is still set under its key, so fromSavedStateHandle sees
        // the key as present.
        result.set("cardid", this.cardid)
        result.set("remarkid", this.remarkid)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CommentsFragmentArgs {
            // Gives the bundle this class's loader before any read, so any unparcelling those
            // reads trigger uses it.
            bundle.classLoader = CommentsFragmentArgs::class.java.classLoader
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                // containsKey alone is not enough: a key stored with a null value passes it and is
                // rejected here with a separate message.
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __listid : String?
            if (bundle.containsKey("listid")) {
                __listid = bundle.getString("listid")
                if (__listid == null) {
                    throw IllegalArgumentException("Argument \"listid\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"listid\" is missing and does not have an android:defaultValue")
            }
            val __cardid : String?
            if (bundle.containsKey("cardid")) {
                __cardid = bundle.getString("cardid")
            } else {
                throw IllegalArgumentException("Required argument \"cardid\" is missing and does not have an android:defaultValue")
            }
            val __remarkid : String?
            if (bundle.containsKey("remarkid")) {
                // remarkid is the only optional key, and an absent key gives the same null as the
                // constructor default.
                __remarkid = bundle.getString("remarkid")
            } else {
                __remarkid = null
            }
            return CommentsFragmentArgs(__title, __listid, __cardid, __remarkid)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CommentsFragmentArgs {
            // Mirrors fromBundle key by key, so both readers accept and reject the same inputs and
            // differ only in where values come from.
            val __title : String?
            if (savedStateHandle.contains("title")) {
                __title = savedStateHandle["title"]
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __listid : String?
            if (savedStateHandle.contains("listid")) {
                __listid = savedStateHandle["listid"]
                if (__listid == null) {
                    throw IllegalArgumentException("Argument \"listid\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"listid\" is missing and does not have an android:defaultValue")
            }
            val __cardid : String?
            if (savedStateHandle.contains("cardid")) {
                __cardid = savedStateHandle["cardid"]
            } else {
                throw IllegalArgumentException("Required argument \"cardid\" is missing and does not have an android:defaultValue")
            }
            val __remarkid : String?
            if (savedStateHandle.contains("remarkid")) {
                __remarkid = savedStateHandle["remarkid"]
            } else {
                __remarkid = null
            }
            return CommentsFragmentArgs(__title, __listid, __cardid, __remarkid)
        }
    }
}
