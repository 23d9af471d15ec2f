/*
 * Carries this screen's two string arguments, phoneCountry and phoneNumber, and converts them to
 * and from a Bundle or a SavedStateHandle. Both directions use the same two keys, which must match
 * the names the fragment reads. On the reading side, both keys are required and neither has a
 * default. A missing key or a null value throws IllegalArgumentException before any object is
 * built, so a constructed instance always has two non-null strings.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ForgotPhonePasswordFragmentArgs(
  val phoneCountry: String,
  val phoneNumber: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("phoneCountry", this.phoneCountry)
    result.putString("phoneNumber", this.phoneNumber)
    return result
  }

  /**
   * Writes the same keys as toBundle, so fromSavedStateHandle can read back what this produces.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("phoneCountry", this.phoneCountry)
    result.set("phoneNumber", this.phoneNumber)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ForgotPhonePasswordFragmentArgs {
      bundle.classLoader = ForgotPhonePasswordFragmentArgs::class.java.classLoader
      // A key that is present but holds null and a key that is absent both throw; only the message
      // differs.
      val __phoneCountry : String?
      if (bundle.containsKey("phoneCountry")) {
        __phoneCountry = bundle.getString("phoneCountry")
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
      // phoneCountry is checked before phoneNumber, so when both are bad, the error names
      // phoneCountry.
      return ForgotPhonePasswordFragmentArgs(__phoneCountry, __phoneNumber)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ForgotPhonePasswordFragmentArgs {
      val __phoneCountry : String?
      if (savedStateHandle.contains("phoneCountry")) {
        // The typed read yields a nullable value, and the null check below turns it into a
        // non-null String.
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
      return ForgotPhonePasswordFragmentArgs(__phoneCountry, __phoneNumber)
    }
  }
}
