/*
 * Carries the two integer crop arguments and converts them to and from a Bundle or a
 * SavedStateHandle under the keys width and height. Both read paths require both keys and throw
 * IllegalArgumentException otherwise, so a round trip through either form gives back an equal
 * instance.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CropFragmentArgs(
  val width: Int,
  val height: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("width", this.width)
    result.putInt("height", this.height)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("width", this.width)
    result.set("height", this.height)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CropFragmentArgs {
      // Sets this class's loader on the bundle before any value is read from it.
      bundle.setClassLoader(CropFragmentArgs::class.java.classLoader)
      val __width : Int
      if (bundle.containsKey("width")) {
        __width = bundle.getInt("width")
      } else {
        throw IllegalArgumentException("Required argument \"width\" is missing and does not have an android:defaultValue")
      }
      val __height : Int
      if (bundle.containsKey("height")) {
        __height = bundle.getInt("height")
      } else {
        throw IllegalArgumentException("Required argument \"height\" is missing and does not have an android:defaultValue")
      }
      return CropFragmentArgs(__width, __height)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CropFragmentArgs {
      // Nullable because the handle's get returns a nullable value, and a key that exists with a
      // null value is rejected just like a missing key.
      val __width : Int?
      if (savedStateHandle.contains("width")) {
        __width = savedStateHandle["width"]
        if (__width == null) {
          throw IllegalArgumentException("Argument \"width\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"width\" is missing and does not have an android:defaultValue")
      }
      val __height : Int?
      if (savedStateHandle.contains("height")) {
        __height = savedStateHandle["height"]
        if (__height == null) {
          throw IllegalArgumentException("Argument \"height\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"height\" is missing and does not have an android:defaultValue")
      }
      // After the null checks above, both values are smart-cast to Int.
      return CropFragmentArgs(__width, __height)
    }
  }
}
