/*
 * Carries the three arguments of the PIN screen and converts them to and from a Bundle or a
 * SavedStateHandle, always under the keys "phoneCountry", "phoneNumber" and "reset". The to*
 * methods write every field, and the from* factories read them back. The factories throw
 * IllegalArgumentException when a key is absent or a string value is null. A round trip through
 * either container rebuilds an equal instance only while both directions use the same key strings;
 * renaming a key on one side makes the other side throw.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Because this is a data class, args rebuilt from a Bundle or a handle compare equal to the
 * instance that wrote them.
 */
data class PinFragmentArgs(
  val phoneCountry: String,
  val phoneNumber: String,
  val reset: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("phoneCountry", this.phoneCountry)
    result.putString("phoneNumber", this.phoneNumber)
    result.putBoolean("reset", this.reset)
    return result
  }

  /**
   * Stores the same three keys in a fresh handle, which is what fromSavedStateHandle expects to
   * find.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["phoneCountry"] = this.phoneCountry
    result["phoneNumber"] = this.phoneNumber
    result["reset"] = this.reset
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PinFragmentArgs {
      // The class loader is set before any read, so that values in the Bundle can be unparceled
      // with this app's classes.
      bundle.classLoader = PinFragmentArgs::class.java.classLoader
      val __phoneCountry : String?
      if (bundle.containsKey("phoneCountry")) {
        __phoneCountry = bundle.getString("phoneCountry")
        // containsKey is also true for a key stored with a null value, so this check is what
        // rejects a bundle built with putString(key, null).
        if (__phoneCountry == null) {
          throw IllegalArgumentException("Argument \"phoneCountry\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"phoneCountry\" is missing and does not have an android:defaultValue")
      }
      val __phoneNumber : String?
      if (bundle.containsKey("phoneNumber")) {
        __phoneNumber = bundle.getString("phoneNumber")
        if (__phoneNumber == null) {
          throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
      }
      val __reset : Boolean
      // getBoolean returns false for a missing key, so without containsKey an absent reset flag
      // would silently mean false instead of failing.
      if (bundle.containsKey("reset")) {
        __reset = bundle.getBoolean("reset")
      } else {
        throw IllegalArgumentException("Required argument \"reset\" is missing and does not have an android:defaultValue")
      }
      return PinFragmentArgs(__phoneCountry, __phoneNumber, __reset)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PinFragmentArgs {
      val __phoneCountry : String?
      if (savedStateHandle.contains("phoneCountry")) {
        // The indexed get casts to the declared type, so a non-string stored under this key fails
        // with ClassCastException rather than IllegalArgumentException.
        __phoneCountry = savedStateHandle["phoneCountry"]
        if (__phoneCountry == null) {
          throw IllegalArgumentException("Argument \"phoneCountry\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"phoneCountry\" is missing and does not have an android:defaultValue")
      }
      val __phoneNumber : String?
      if (savedStateHandle.contains("phoneNumber")) {
        __phoneNumber = savedStateHandle["phoneNumber"]
        if (__phoneNumber == null) {
          throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
      }
      // The flag is read as a nullable Boolean because the handle returns whatever was stored, so
      // a key present with null is rejected here before it is unboxed.
      val __reset : Boolean?
      if (savedStateHandle.contains("reset")) {
        __reset = savedStateHandle["reset"]
        if (__reset == null) {
          throw IllegalArgumentException("Argument \"reset\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"reset\" is missing and does not have an android:defaultValue")
      }
      return PinFragmentArgs(__phoneCountry, __phoneNumber, __reset)
    }
  }
}
