/*
 * Holds the two navigation arguments of a screen, a required userid and a username that may be
 * null, and moves them into and out of a Bundle or a SavedStateHandle under the keys "userid" and
 * "username". The two writers always store both keys, even when username is null. The two readers
 * demand both keys, so a value written by either writer reads back as an equal object, while a
 * container from elsewhere that lacks a key fails with IllegalArgumentException.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CountryVanityFragmentArgs(
    val userid: String,
    val username: String?
) : NavArgs {
    /**
     * Writes username even when it is null, so the key is present and fromBundle accepts it.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("userid", this.userid)
        result.putString("username", this.username)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("userid", this.userid)
        result.set("username", this.username)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CountryVanityFragmentArgs {
            // Points the bundle at this class's loader before any value is read, so anything
            // unparcelled from it resolves classes with the app's loader.
            bundle.classLoader = CountryVanityFragmentArgs::class.java.classLoader
            val __userid : String?
            if (bundle.containsKey("userid")) {
                __userid = bundle.getString("userid")
                // A userid key that is present but holds null is rejected, while username takes
                // null; for username only a missing key throws.
                if (__userid == null) {
                    throw IllegalArgumentException("Argument \"userid\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userid\" is missing and does not have an android:defaultValue")
            }
            // Presence is checked with containsKey rather than by the value, because null is a
            // valid username and could not otherwise be told apart from an absent key.
            val __username : String?
            if (bundle.containsKey("username")) {
                __username = bundle.getString("username")
            } else {
                throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
            }
            return CountryVanityFragmentArgs(__userid, __username)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CountryVanityFragmentArgs {
            // Follows the same rules as fromBundle: userid must be present and non-null, and
            // username must be present but may be null.
            val __userid : String?
            if (savedStateHandle.contains("userid")) {
                __userid = savedStateHandle["userid"]
                if (__userid == null) {
                    throw IllegalArgumentException("Argument \"userid\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userid\" is missing and does not have an android:defaultValue")
            }
            val __username : String?
            if (savedStateHandle.contains("username")) {
                __username = savedStateHandle["username"]
            } else {
                throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
            }
            return CountryVanityFragmentArgs(__userid, __username)
        }
    }
}
