/*
 * Holds the discover screen's single tabPosition argument and converts it to and from a Bundle or
 * a SavedStateHandle under the key "tabPosition". Both readers return 0 when that key is absent.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DiscoverFragmentArgs(
  val tabPosition: Int = 0
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("tabPosition", this.tabPosition)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("tabPosition", this.tabPosition)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DiscoverFragmentArgs {
      // The bundle is given this class's class loader before any value is read from it.
      bundle.classLoader = DiscoverFragmentArgs::class.java.classLoader
      val __tabPosition : Int
      if (bundle.containsKey("tabPosition")) {
        __tabPosition = bundle.getInt("tabPosition")
      } else {
        __tabPosition = 0
      }
      return DiscoverFragmentArgs(__tabPosition)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DiscoverFragmentArgs {
      val __tabPosition : Int?
      if (savedStateHandle.contains("tabPosition")) {
        __tabPosition = savedStateHandle["tabPosition"]
        // A key that is present but holds null is rejected, because the Int argument cannot be
        // null; a missing key yields 0 instead.
        if (__tabPosition == null) {
          throw IllegalArgumentException("Argument \"tabPosition\" of type integer does not support null values")
        }
      } else {
        __tabPosition = 0
      }
      return DiscoverFragmentArgs(__tabPosition)
    }
  }
}
