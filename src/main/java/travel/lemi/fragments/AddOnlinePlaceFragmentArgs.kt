/*
 * Holds the navigation arguments for adding an online place and converts them to and from a Bundle
 * or a SavedStateHandle, using the same five string keys in both. The data class carries the
 * values. toBundle and toSavedStateHandle write every field under its key, and the companion's
 * fromBundle and fromSavedStateHandle read them back. Reading throws IllegalArgumentException when
 * title or fromSearch is absent, and fills list, isSelectPlace and postGenre with defaults when
 * their keys are missing. Whether list is stored as a Parcelable or a Serializable is decided at
 * runtime by which interface LemiList implements, and the writers and readers use that same check.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.LemiList

/**
 * The constructor defaults match those the two readers apply when a key is missing, so default
 * values survive a round trip through either form.
 */
data class AddOnlinePlaceFragmentArgs(
    val title: String,

    val fromSearch: Boolean,

    val list: LemiList? = null,

    val isSelectPlace: Boolean = false,

    val postGenre: String? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        result.putBoolean("fromSearch", this.fromSearch)
        // Parcelable is checked first, so a LemiList implementing both interfaces is stored as a
        // Parcelable. If it implements neither, no "list" key is written, and reading back yields
        // null.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putSerializable("list", this.list as Serializable?)
        }
        result.putBoolean("isSelectPlace", this.isSelectPlace)
        result.putString("postGenre", this.postGenre)
        return result
    }

    /**
     * Mirrors toBundle but stores the values in a SavedStateHandle, the form read back by
     * fromSavedStateHandle.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("title", this.title)
        result.set("fromSearch", this.fromSearch)
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Serializable?)
        }
        result.set("isSelectPlace", this.isSelectPlace)
        result.set("postGenre", this.postGenre)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddOnlinePlaceFragmentArgs {
            // Setting the class loader before any read lets the bundle unparcel a LemiList stored
            // under "list".
            bundle.classLoader = AddOnlinePlaceFragmentArgs::class.java.classLoader
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                // A present key does not ensure a non-null value, because a key can be stored with
                // null. For example, putString("title", null) passes containsKey and reaches this
                // throw.
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __fromSearch : Boolean
            if (bundle.containsKey("fromSearch")) {
                // getBoolean returns false for a missing key, so the containsKey check above is
                // what makes fromSearch required.
                __fromSearch = bundle.getBoolean("fromSearch")
            } else {
                throw IllegalArgumentException("Required argument \"fromSearch\" is missing and does not have an android:defaultValue")
            }
            val __list : LemiList?
            if (bundle.containsKey("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    // bundle.get returns the stored object untyped. The nullable cast accepts
                    // null, so a "list" key holding null gives a null list.
                    __list = bundle.get("list") as LemiList?
                } else {
                    // Reached only when LemiList implements neither interface and a "list" key is
                    // present anyway, since toBundle writes no such key in that case.
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __list = null
            }
            val __isSelectPlace : Boolean
            if (bundle.containsKey("isSelectPlace")) {
                __isSelectPlace = bundle.getBoolean("isSelectPlace")
            } else {
                __isSelectPlace = false
            }
            val __postGenre : String?
            if (bundle.containsKey("postGenre")) {
                __postGenre = bundle.getString("postGenre")
            } else {
                __postGenre = null
            }
            return AddOnlinePlaceFragmentArgs(__title, __fromSearch, __list, __isSelectPlace, __postGenre)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                AddOnlinePlaceFragmentArgs {
            // Values in a SavedStateHandle are boxed, so each Boolean is read as nullable. A
            // stored null then throws IllegalArgumentException rather than becoming false as it
            // would through getBoolean.
            val __title : String?
            if (savedStateHandle.contains("title")) {
                __title = savedStateHandle["title"]
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __fromSearch : Boolean?
            if (savedStateHandle.contains("fromSearch")) {
                __fromSearch = savedStateHandle["fromSearch"]
                if (__fromSearch == null) {
                    throw IllegalArgumentException("Argument \"fromSearch\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"fromSearch\" is missing and does not have an android:defaultValue")
            }
            val __list : LemiList?
            if (savedStateHandle.contains("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    __list = savedStateHandle["list"]
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __list = null
            }
            val __isSelectPlace : Boolean?
            if (savedStateHandle.contains("isSelectPlace")) {
                __isSelectPlace = savedStateHandle["isSelectPlace"]
                if (__isSelectPlace == null) {
                    throw IllegalArgumentException("Argument \"isSelectPlace\" of type boolean does not support null values")
                }
            } else {
                // Only a missing key falls back to false; a key that is present but null has
                // already thrown above.
                __isSelectPlace = false
            }
            val __postGenre : String?
            if (savedStateHandle.contains("postGenre")) {
                __postGenre = savedStateHandle["postGenre"]
            } else {
                __postGenre = null
            }
            return AddOnlinePlaceFragmentArgs(__title, __fromSearch, __list, __isSelectPlace,
                    __postGenre)
        }
    }
}
