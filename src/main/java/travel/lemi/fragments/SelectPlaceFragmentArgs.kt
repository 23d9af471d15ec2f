/*
 * Holds the optional navigation arguments for the place-selection screen, namely postGenre, list
 * and isAddNew, and converts them to and from a Bundle or a SavedStateHandle. No argument is
 * required: missing keys read back as null, null and false. For example, fromBundle(Bundle())
 * returns an instance equal to the all-default constructor. The writers and readers depend on
 * sharing the same three key strings.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.LemiList

data class SelectPlaceFragmentArgs(
    val postGenre: String? = null,
    val list: LemiList? = null,
    val isAddNew: Boolean = false
) : NavArgs {
    /**
     * postGenre is written even when null. The "list" key is omitted only when LemiList implements
     * neither Parcelable nor Serializable.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("postGenre", this.postGenre)
        // Parcelable is checked first, so a LemiList that implements both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putSerializable("list", this.list as Serializable?)
        }
        result.putBoolean("isAddNew", this.isAddNew)
        return result
    }

    /**
     * Stores the same three keys as toBundle, so fromSavedStateHandle can read them back.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("postGenre", this.postGenre)
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Serializable?)
        }
        result.set("isAddNew", this.isAddNew)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectPlaceFragmentArgs {
            // Sets this class's loader on the bundle before the LemiList value is read.
            bundle.classLoader = SelectPlaceFragmentArgs::class.java.classLoader
            val __postGenre : String?
            if (bundle.containsKey("postGenre")) {
                // A null that was stored under the key comes back as null, which the nullable
                // field accepts.
                __postGenre = bundle.getString("postGenre")
            } else {
                __postGenre = null
            }
            val __list : LemiList?
            if (bundle.containsKey("list")) {
                // The reader throws if LemiList implements neither interface, whereas toBundle
                // just skips the key in that case.
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                    Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    // The cast throws ClassCastException if "list" holds an object of another
                    // type.
                    __list = bundle.get("list") as LemiList?
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __list = null
            }
            val __isAddNew : Boolean
            if (bundle.containsKey("isAddNew")) {
                // A missing key falls back to false below, the same as the constructor default.
                __isAddNew = bundle.getBoolean("isAddNew")
            } else {
                __isAddNew = false
            }
            return SelectPlaceFragmentArgs(__postGenre, __list, __isAddNew)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SelectPlaceFragmentArgs {
            val __postGenre : String?
            if (savedStateHandle.contains("postGenre")) {
                // Read without any type or null check, since postGenre is nullable. A stored value
                // of another type would fail only when it is used as a String.
                __postGenre = savedStateHandle["postGenre"]
            } else {
                __postGenre = null
            }
            val __list : LemiList?
            if (savedStateHandle.contains("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                    Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    __list =
                            savedStateHandle.get<LemiList?>("list")
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __list = null
            }
            val __isAddNew : Boolean?
            if (savedStateHandle.contains("isAddNew")) {
                // A null stored under "isAddNew" throws. Only a missing key defaults to false.
                __isAddNew = savedStateHandle["isAddNew"]
                if (__isAddNew == null) {
                    throw IllegalArgumentException("Argument \"isAddNew\" of type boolean does not support null values")
                }
            } else {
                __isAddNew = false
            }
            // The result always has the three fields in constructor order, so the positional
            // arguments must follow that order.
            return SelectPlaceFragmentArgs(__postGenre, __list, __isAddNew)
        }
    }
}
