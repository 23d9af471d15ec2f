/*
 * Holds the followers screen's arguments: a required non-null userId and a username whose key must
 * exist but whose value may be null. Both factories enforce the same rules. toBundle and
 * toSavedStateHandle always write both keys, so their output passes fromBundle or
 * fromSavedStateHandle respectively.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FollowersFragmentArgs(
        val userId: String,
        val username: String?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("userId", this.userId)
        result.putString("username", this.username)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("userId", this.userId)
        result.set("username", this.username)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FollowersFragmentArgs {
            // The class loader is set before reading so the bundle unparcels with this class's
            // loader.
            bundle.setClassLoader(FollowersFragmentArgs::class.java.classLoader)
            val __userId : String?
            if (bundle.containsKey("userId")) {
                __userId = bundle.getString("userId")
                // A present key holding null is an error here, separate from the missing-key error
                // below.
                if (__userId == null) {
                    throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
            }
            val __username : String?
            if (bundle.containsKey("username")) {
                // Null is accepted here: for example, toBundle with a null username produces a
                // Bundle whose username reads back as null, and only a missing key throws.
                __username = bundle.getString("username")
            } else {
                throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
            }
            return FollowersFragmentArgs(__userId, __username)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                FollowersFragmentArgs {
            val __userId : String?
            if (savedStateHandle.contains("userId")) {
                // The checks match fromBundle but are applied to the handle's stored values.
                __userId = savedStateHandle["userId"]
                if (__userId == null) {
                    throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
            }
            val __username : String?
            if (savedStateHandle.contains("username")) {
                __username = savedStateHandle["username"]
            } else {
                throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
            }
            return FollowersFragmentArgs(__userId, __username)
        }
    }
}
