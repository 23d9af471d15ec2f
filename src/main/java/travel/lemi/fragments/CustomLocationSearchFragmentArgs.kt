/*
 * Holds the four navigation arguments of the location search screen and converts them to and from
 * a Bundle or a SavedStateHandle, using keys that match the property names. Reading treats a
 * missing key as its default: null for the three strings and false for isSelectPlace. Writing
 * always stores all four keys, nulls included, so a round trip restores the same values.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CustomLocationSearchFragmentArgs(
    val address: String? = null,
    val placeName: String? = null,
    val isSelectPlace: Boolean = false,
    val postGenre: String? = null
) : NavArgs {
  /**
   * Every key is written even when its value is null; when read back, a key that holds null still
   * yields null for the strings.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("address", this.address)
    result.putString("placeName", this.placeName)
    result.putBoolean("isSelectPlace", this.isSelectPlace)
    result.putString("postGenre", this.postGenre)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("address", this.address)
    result.set("placeName", this.placeName)
    result.set("isSelectPlace", this.isSelectPlace)
    result.set("postGenre", this.postGenre)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CustomLocationSearchFragmentArgs {
      // Sets the class loader before any get, so the Bundle can unparcel its contents with this
      // app's classes.
      bundle.classLoader = CustomLocationSearchFragmentArgs::class.java.classLoader
      val __address : String?
      if (bundle.containsKey("address")) {
        __address = bundle.getString("address")
      } else {
        __address = null
      }
      val __placeName : String?
      if (bundle.containsKey("placeName")) {
        __placeName = bundle.getString("placeName")
      } else {
        __placeName = null
      }
      val __isSelectPlace : Boolean
      // Only a missing key falls back to false; a key that is present is read with getBoolean.
      if (bundle.containsKey("isSelectPlace")) {
        __isSelectPlace = bundle.getBoolean("isSelectPlace")
      } else {
        __isSelectPlace = false
      }
      val __postGenre : String?
      if (bundle.containsKey("postGenre")) {
        __postGenre = bundle.getString("postGenre")
      } else {
        __postGenre = null
      }
      return CustomLocationSearchFragmentArgs(__address, __placeName, __isSelectPlace, __postGenre)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        CustomLocationSearchFragmentArgs {
      val __address : String?
      if (savedStateHandle.contains("address")) {
        __address = savedStateHandle["address"]
      } else {
        __address = null
      }
      val __placeName : String?
      if (savedStateHandle.contains("placeName")) {
        __placeName = savedStateHandle["placeName"]
      } else {
        __placeName = null
      }
      val __isSelectPlace : Boolean?
      if (savedStateHandle.contains("isSelectPlace")) {
        __isSelectPlace = savedStateHandle["isSelectPlace"]
        // Unlike the Bundle path, where getBoolean would give false, an explicit null stored for
        // isSelectPlace is rejected with an exception.
        if (__isSelectPlace == null) {
          throw IllegalArgumentException("Argument \"isSelectPlace\" of type boolean does not support null values")
        }
      } else {
        __isSelectPlace = false
      }
      val __postGenre : String?
      if (savedStateHandle.contains("postGenre")) {
        __postGenre = savedStateHandle["postGenre"]
      } else {
        __postGenre = null
      }
      return CustomLocationSearchFragmentArgs(__address, __placeName, __isSelectPlace, __postGenre)
    }
  }
}
