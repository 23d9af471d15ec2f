/*
 * Carries the navigation arguments for the exhibition details screen and converts them to and from
 * a Bundle or a SavedStateHandle under the keys "id" and "city". The writers store both fields
 * exactly as given. The readers rebuild the object and throw IllegalArgumentException when a key
 * is absent. Both keys must be present, but only id has to be non-null; city may be stored and
 * read back as null.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ExhibitionDetailsFragmentArgs(
    val id: String,
    val city: String?
) : NavArgs {
    @Suppress("MemberVisibilityCanBePrivate")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("id", this.id)
        result.putString("city", this.city)
        return result
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("id", this.id)
        result.set("city", this.city)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExhibitionDetailsFragmentArgs {
            // Sets the bundle's class loader to this class's own loader before any value is read
            // from the bundle.
            bundle.classLoader = ExhibitionDetailsFragmentArgs::class.java.classLoader
            val __id : String?
            if (bundle.containsKey("id")) {
                __id = bundle.getString("id")
                // A key that is present but holds null is rejected, so a bundle with id mapped to
                // null fails just as a missing id does.
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val __city : String?
            if (bundle.containsKey("city")) {
                // Unlike id, a null city is accepted here, but the key itself must still exist.
                __city = bundle.getString("city")
            } else {
                throw IllegalArgumentException("Required argument \"city\" is missing and does not have an android:defaultValue")
            }
            return ExhibitionDetailsFragmentArgs(__id, __city)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ExhibitionDetailsFragmentArgs {
            val __id : String?
            if (savedStateHandle.contains("id")) {
                __id = savedStateHandle["id"]
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val __city : String?
            if (savedStateHandle.contains("city")) {
                // Same rules as fromBundle: city must exist as a key but may hold null.
                __city = savedStateHandle["city"]
            } else {
                throw IllegalArgumentException("Required argument \"city\" is missing and does not have an android:defaultValue")
            }
            return ExhibitionDetailsFragmentArgs(__id, __city)
        }
    }
}
