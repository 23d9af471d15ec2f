/*
 * Carries five nullable string arguments for the profile-completion screen between navigation
 * destinations. The sender builds an instance and writes it out with toBundle or
 * toSavedStateHandle. The receiver rebuilds it with fromBundle or fromSavedStateHandle, which read
 * the same five keys. Every key must be present, though its value may be null, and a missing key
 * throws IllegalArgumentException, so writers and readers must agree on the key strings exactly.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Every property is nullable, so a null field is a valid value that is stored under its key and
 * read back as null; that differs from an absent key, which is rejected.
 */
data class CompleteProfileFragmentArgs(
  val phoneCountry: String?,
  val phoneNumber: String?,
  val email: String?,
  val username: String?,
  val password: String?
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // putString records the key even when the value is null, which is what lets fromBundle's
    // containsKey check pass for null fields.
    result.putString("phoneCountry", this.phoneCountry)
    result.putString("phoneNumber", this.phoneNumber)
    result.putString("email", this.email)
    result.putString("username", this.username)
    result.putString("password", this.password)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    // The keys mirror toBundle, so each writer feeds its matching from-method on the receiving
    // side.
    result.set("phoneCountry", this.phoneCountry)
    result.set("phoneNumber", this.phoneNumber)
    result.set("email", this.email)
    result.set("username", this.username)
    result.set("password", this.password)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CompleteProfileFragmentArgs {
      // Points the bundle at this class's loader before any value is read from it.
      bundle.classLoader = CompleteProfileFragmentArgs::class.java.classLoader
      // Keys are checked in declaration order, so the exception names the first missing one. For
      // example, a bundle mapping "phoneCountry" to null gives a null phoneCountry, while a bundle
      // lacking that key throws here before the other keys are examined.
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
      val __username : String?
      if (bundle.containsKey("username")) {
        __username = bundle.getString("username")
      } else {
        throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
      }
      val __password : String?
      if (bundle.containsKey("password")) {
        __password = bundle.getString("password")
      } else {
        throw IllegalArgumentException("Required argument \"password\" is missing and does not have an android:defaultValue")
      }
      return CompleteProfileFragmentArgs(__phoneCountry, __phoneNumber, __email, __username,
          __password)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CompleteProfileFragmentArgs {
      val __phoneCountry : String?
      if (savedStateHandle.contains("phoneCountry")) {
        // The indexed get takes its type from the declared String? of the local, so the stored
        // value is read as a nullable string.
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
      val __username : String?
      if (savedStateHandle.contains("username")) {
        __username = savedStateHandle["username"]
      } else {
        throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
      }
      val __password : String?
      if (savedStateHandle.contains("password")) {
        __password = savedStateHandle["password"]
      } else {
        throw IllegalArgumentException("Required argument \"password\" is missing and does not have an android:defaultValue")
      }
      // This is reached only when all five keys were found, whatever their values.
      return CompleteProfileFragmentArgs(__phoneCountry, __phoneNumber, __email, __username,
          __password)
    }
  }
}
