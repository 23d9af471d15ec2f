/*
 * Holds the profile screen's single required flag and converts it to and from a Bundle or a
 * SavedStateHandle under the key isUniversalPersonal. Both readers throw IllegalArgumentException
 * when the key is absent, because there is no default value. The SavedStateHandle reader also
 * rejects a stored null.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ProfileFragmentArgs(
  public val isUniversalPersonal: Boolean,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isUniversalPersonal", this.isUniversalPersonal)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ProfileFragmentArgs {
      // The class loader is set before reading so that unparcelling resolves this app's classes.
      bundle.setClassLoader(ProfileFragmentArgs::class.java.classLoader)
      val __isUniversalPersonal : Boolean
      if (bundle.containsKey("isUniversalPersonal")) {
        // getBoolean is read only after containsKey, because it returns false for a missing key
        // and would hide the absence.
        __isUniversalPersonal = bundle.getBoolean("isUniversalPersonal")
      } else {
        throw IllegalArgumentException("Required argument \"isUniversalPersonal\" is missing and does not have an android:defaultValue")
      }
      return ProfileFragmentArgs(__isUniversalPersonal)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProfileFragmentArgs {
      val __isUniversalPersonal : Boolean?
      if (savedStateHandle.contains("isUniversalPersonal")) {
        // The handle's getter is untyped, so a stored null must be checked explicitly before the
        // non-null field is built.
        __isUniversalPersonal = savedStateHandle["isUniversalPersonal"]
        if (__isUniversalPersonal == null) {
          throw IllegalArgumentException("Argument \"isUniversalPersonal\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isUniversalPersonal\" is missing and does not have an android:defaultValue")
      }
      return ProfileFragmentArgs(__isUniversalPersonal)
    }
  }
}
