/*
 * Carries the optional LemiList argument for the reorder screen under the single key "list",
 * converting between a Bundle and a SavedStateHandle. The to* methods write that key and the
 * companion from* functions read it back, so both sides must use the same key. Whether the value
 * is stored as Parcelable or Serializable is decided at runtime by checking which interface
 * LemiList implements, with Parcelable checked first. A missing key gives an args object whose
 * list is null.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.LemiList

data class ReorderFragmentArgs(
    val list: LemiList? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested before Serializable, so a type implementing both is stored as a
        // parcelable; if it implements neither, nothing is written and the returned bundle has no
        // "list" key.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putSerializable("list", this.list as Serializable?)
        }
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReorderFragmentArgs {
            // The bundle needs the app's class loader before reading so that it can unmarshal the
            // LemiList class.
            bundle.classLoader = ReorderFragmentArgs::class.java.classLoader
            val __list = if (bundle.containsKey("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    // A present key holding null gives a null list, the same result as an absent
                    // key.
                    bundle.get("list") as LemiList?
                } else {
                    // This is reached only when the key exists but LemiList implements neither
                    // interface.
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                null
            }
            return ReorderFragmentArgs(__list)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ReorderFragmentArgs {
            val __list : LemiList? = if (savedStateHandle.contains("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    // The value is read back unchanged; a stored null gives a null list, just as
                    // an absent key does.
                    savedStateHandle["list"]
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                null
            }
            return ReorderFragmentArgs(__list)
        }
    }
}
