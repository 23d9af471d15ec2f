/*
 * Holds the single fromProfile flag for the location settings screen and converts it to and from a
 * Bundle or a SavedStateHandle. Both readers default to false when the key is missing, so callers
 * may omit it, while both writers always store the key explicitly.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class LocationSettingsFragmentArgs(
  val fromProfile: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("fromProfile", this.fromProfile)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("fromProfile", this.fromProfile)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LocationSettingsFragmentArgs {
      bundle.setClassLoader(LocationSettingsFragmentArgs::class.java.classLoader)
      val __fromProfile : Boolean
      if (bundle.containsKey("fromProfile")) {
        __fromProfile = bundle.getBoolean("fromProfile")
      } else {
        __fromProfile = false
      }
      return LocationSettingsFragmentArgs(__fromProfile)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LocationSettingsFragmentArgs {
      val __fromProfile : Boolean?
      if (savedStateHandle.contains("fromProfile")) {
        // Unlike a Bundle boolean, a SavedStateHandle can hold null under a present key, so that
        // case is rejected with an exception instead of being defaulted to false.
        __fromProfile = savedStateHandle["fromProfile"]
        if (__fromProfile == null) {
          throw IllegalArgumentException("Argument \"fromProfile\" of type boolean does not support null values")
        }
      } else {
        __fromProfile = false
      }
      return LocationSettingsFragmentArgs(__fromProfile)
    }
  }
}
