/*
 * Carries this screen's two navigation arguments and converts them to and from a Bundle or a
 * SavedStateHandle under the keys "userid" and "username". Both keys must be present when reading.
 * userid must also be non-null, while username may hold null.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PlaceVanityFragmentArgs(
  val userid: String,
  val username: String?
) : NavArgs {
  /**
   * Writes both values, including a null username, so that fromBundle finds both keys.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("userid", this.userid)
    result.putString("username", this.username)
    return result
  }

  /**
   * Uses the same keys as toBundle, so fromSavedStateHandle can read the result back.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("userid", this.userid)
    result.set("username", this.username)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PlaceVanityFragmentArgs {
      // Sets the class loader on the bundle before any value is read from it.
      bundle.setClassLoader(PlaceVanityFragmentArgs::class.java.classLoader)
      val __userid : String?
      if (bundle.containsKey("userid")) {
        __userid = bundle.getString("userid")
        if (__userid == null) {
          throw IllegalArgumentException("Argument \"userid\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userid\" is missing and does not have an android:defaultValue")
      }
      val __username : String?
      if (bundle.containsKey("username")) {
        __username = bundle.getString("username")
      } else {
        throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
      }
      return PlaceVanityFragmentArgs(__userid, __username)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PlaceVanityFragmentArgs {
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
      return PlaceVanityFragmentArgs(__userid, __username)
    }
  }
}
