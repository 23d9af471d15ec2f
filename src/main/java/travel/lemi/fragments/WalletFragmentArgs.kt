/*
 * Holds the wallet screen's one navigation argument, tabPosition, and converts it to and from a
 * Bundle or a SavedStateHandle under the key "tabPosition". Both read paths fall back to 0 when
 * the key is absent, so an empty bundle gives tabPosition 0.
 */
package travel.lemi.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WalletFragmentArgs(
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
    fun fromBundle(bundle: Bundle): WalletFragmentArgs {
      // Points the bundle at this app's class loader before any values are read from it.
      bundle.setClassLoader(WalletFragmentArgs::class.java.classLoader)
      val __tabPosition : Int
      if (bundle.containsKey("tabPosition")) {
        __tabPosition = bundle.getInt("tabPosition")
      } else {
        __tabPosition = 0
      }
      return WalletFragmentArgs(__tabPosition)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WalletFragmentArgs {
      val __tabPosition : Int?
      if (savedStateHandle.contains("tabPosition")) {
        __tabPosition = savedStateHandle["tabPosition"]
        // A key that is present but holds null is rejected, whereas a missing key defaults to 0.
        if (__tabPosition == null) {
          throw IllegalArgumentException("Argument \"tabPosition\" of type integer does not support null values")
        }
      } else {
        __tabPosition = 0
      }
      return WalletFragmentArgs(__tabPosition)
    }
  }
}
