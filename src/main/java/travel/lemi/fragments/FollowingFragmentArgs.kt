/*
 * Carries the two navigation arguments for the following screen: a required non-null userId and a
 * username that must be present but may be null. The same keys, "userId" and "username", are used
 * to convert to and from both a Bundle and a SavedStateHandle. Both readers throw
 * IllegalArgumentException when either key is absent or when userId is null. The two writers
 * always store both keys, even a null username, so their output reads back cleanly.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FollowingFragmentArgs(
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
    fun fromBundle(bundle: Bundle): FollowingFragmentArgs {
      // Sets the class loader on the bundle before any values are read from it.
      bundle.setClassLoader(FollowingFragmentArgs::class.java.classLoader)
      val __userId : String?
      if (bundle.containsKey("userId")) {
        __userId = bundle.getString("userId")
        if (__userId == null) {
          throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
      }
      val __username : String?
      if (bundle.containsKey("username")) {
        // A key that is present with a null value is accepted and yields a null username.
        __username = bundle.getString("username")
      } else {
        // The key must exist even though its value may be null, so callers have to put username
        // explicitly, null included.
        throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
      }
      return FollowingFragmentArgs(__userId, __username)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FollowingFragmentArgs {
      val __userId : String?
      if (savedStateHandle.contains("userId")) {
        // The value is read with an unchecked generic get, so a null stored under the key is
        // rejected just below.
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
      return FollowingFragmentArgs(__userId, __username)
    }
  }
}
