/*
 * Holds the register screen's single tabPosition argument and converts it to and from a Bundle or
 * a SavedStateHandle under the key "tabPosition". A missing key gives the default of 0 in both
 * directions.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class RegisterFragmentArgs(
  val tabPosition: Int = 0
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("tabPosition", this.tabPosition)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("tabPosition", this.tabPosition)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): RegisterFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.setClassLoader(RegisterFragmentArgs::class.java.classLoader)
      val __tabPosition : Int
      if (bundle.containsKey("tabPosition")) {
        // If the key is present, getInt returns its stored value.
        __tabPosition = bundle.getInt("tabPosition")
      } else {
        __tabPosition = 0
      }
      return RegisterFragmentArgs(__tabPosition)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RegisterFragmentArgs {
      val __tabPosition : Int?
      if (savedStateHandle.contains("tabPosition")) {
        // The handle can hold a null under the key, so the value is read as a nullable Int first.
        __tabPosition = savedStateHandle["tabPosition"]
        if (__tabPosition == null) {
          // A key that is present but null throws instead of falling back to 0.
          throw IllegalArgumentException("Argument \"tabPosition\" of type integer does not support null values")
        }
      } else {
        __tabPosition = 0
      }
      return RegisterFragmentArgs(__tabPosition)
    }
  }
}
