/*
 * Carries the three nullable strings phoneCountry, phoneNumber and email as navigation arguments,
 * and converts them to and from a Bundle or a SavedStateHandle under those same keys. The
 * to-methods write every field, even a null one, so passing their output to fromBundle or
 * fromSavedStateHandle finds all three keys and rebuilds an equal instance. The from-methods
 * require each key to be present but accept null stored under it, so a missing key and a null
 * value are handled differently.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class RegisterCredentialsFragmentArgs(
  val phoneCountry: String?,
  val phoneNumber: String?,
  val email: String?
) : NavArgs {
  /**
   * Each key is written even when its value is null, and fromBundle depends on that because it
   * rejects a bundle with any key absent.
   */
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("phoneCountry", this.phoneCountry)
    result.putString("phoneNumber", this.phoneNumber)
    result.putString("email", this.email)
    return result
  }

  /**
   * Mirrors toBundle, storing nulls too, so fromSavedStateHandle finds all three keys in the
   * result.
   */
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("phoneCountry", this.phoneCountry)
    result.set("phoneNumber", this.phoneNumber)
    result.set("email", this.email)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): RegisterCredentialsFragmentArgs {
      // Sets this class's loader on the bundle before reading, so any unparceling the reads
      // trigger uses it.
      bundle.setClassLoader(RegisterCredentialsFragmentArgs::class.java.classLoader)
      val __phoneCountry : String?
      if (bundle.containsKey("phoneCountry")) {
        __phoneCountry = bundle.getString("phoneCountry")
      } else {
        throw IllegalArgumentException("Required argument \"phoneCountry\" is missing and does not have an android:defaultValue")
      }
      val __phoneNumber : String?
      if (bundle.containsKey("phoneNumber")) {
        __phoneNumber = bundle.getString("phoneNumber")
      } else {
        throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
      }
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      return RegisterCredentialsFragmentArgs(__phoneCountry, __phoneNumber, __email)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RegisterCredentialsFragmentArgs {
      val __phoneCountry : String?
      if (savedStateHandle.contains("phoneCountry")) {
        __phoneCountry = savedStateHandle["phoneCountry"]
      } else {
        throw IllegalArgumentException("Required argument \"phoneCountry\" is missing and does not have an android:defaultValue")
      }
      val __phoneNumber : String?
      if (savedStateHandle.contains("phoneNumber")) {
        __phoneNumber = savedStateHandle["phoneNumber"]
      } else {
        throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
      }
      val __email : String?
      if (savedStateHandle.contains("email")) {
        __email = savedStateHandle["email"]
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      return RegisterCredentialsFragmentArgs(__phoneCountry, __phoneNumber, __email)
    }
  }
}
