/*
 * Holds the invitation screen's one required argument, the "location" string, and converts it to
 * and from a Bundle or a SavedStateHandle under that same key. Both factory methods throw
 * IllegalArgumentException when the key is missing and when its value is null. An instance
 * therefore always has a non-null location.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InvitationFragmentArgs(
    val location: String,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("location", this.location)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("location", this.location)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InvitationFragmentArgs {
            // The bundle's class loader is set to this class's loader before any value is read.
            bundle.classLoader = InvitationFragmentArgs::class.java.classLoader
            val __location : String?
            if (bundle.containsKey("location")) {
                __location = bundle.getString("location")
                // A key that is present but mapped to null gets its own error message, separate
                // from a missing key.
                if (__location == null) {
                    throw IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"location\" is missing and does not have an android:defaultValue")
            }
            return InvitationFragmentArgs(__location)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): InvitationFragmentArgs {
            val __location : String?
            if (savedStateHandle.contains("location")) {
                // The value is read through the handle's generic getter, typed here as String?.
                __location = savedStateHandle["location"]
                if (__location == null) {
                    throw IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"location\" is missing and does not have an android:defaultValue")
            }
            return InvitationFragmentArgs(__location)
        }
    }
}
