package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Holds the invite-collaborators screen's one required argument, the "listID" string, and converts
 * it to and from a Bundle or a SavedStateHandle under that same key. Both factory methods throw
 * IllegalArgumentException when the key is missing and when its value is null. An instance
 * therefore always has a non-null listID.
 */
data class InviteCollaboratorsFragmentArgs(
    val listID: String,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("listID", this.listID)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("listID", this.listID)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InviteCollaboratorsFragmentArgs {
            // The bundle's class loader is set to this class's loader before the value is read.
            bundle.classLoader = InviteCollaboratorsFragmentArgs::class.java.classLoader
            val __listID : String?
            if (bundle.containsKey("listID")) {
                __listID = bundle.getString("listID")
                // A "listID" key that is present but holds null is rejected with a different
                // message than a missing key.
                if (__listID == null) {
                    throw IllegalArgumentException("Argument \"listID\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"listID\" is missing and does not have an android:defaultValue")
            }
            return InviteCollaboratorsFragmentArgs(__listID)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                InviteCollaboratorsFragmentArgs {
            val __listID : String?
            if (savedStateHandle.contains("listID")) {
                // The value is read through the handle's generic getter, typed here as String?.
                __listID = savedStateHandle["listID"]
                if (__listID == null) {
                    throw IllegalArgumentException("Argument \"listID\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"listID\" is missing and does not have an android:defaultValue")
            }
            return InviteCollaboratorsFragmentArgs(__listID)
        }
    }
}
