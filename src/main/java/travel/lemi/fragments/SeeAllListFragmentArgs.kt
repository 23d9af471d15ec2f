/*
 * Holds the two required string arguments of the see-all fragment and converts them to and from a
 * Bundle or a SavedStateHandle under the keys someId and moduleName. Both readers reject a missing
 * key or a null value with IllegalArgumentException, so any instance they return has two non-null
 * strings. The writers use the same keys, so writing and then reading gives back an equal
 * instance.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SeeAllListFragmentArgs(
  val someId: String,
  val moduleName: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("someId", this.someId)
    result.putString("moduleName", this.moduleName)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("someId", this.someId)
    result.set("moduleName", this.moduleName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SeeAllListFragmentArgs {
      // The class loader is set before any read so the bundle's contents are unparcelled with this
      // app's classes.
      bundle.classLoader = SeeAllListFragmentArgs::class.java.classLoader
      val __someId : String?
      if (bundle.containsKey("someId")) {
        __someId = bundle.getString("someId")
        if (__someId == null) {
          throw IllegalArgumentException("Argument \"someId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"someId\" is missing and does not have an android:defaultValue")
      }
      val __moduleName : String?
      if (bundle.containsKey("moduleName")) {
        __moduleName = bundle.getString("moduleName")
        if (__moduleName == null) {
          throw IllegalArgumentException("Argument \"moduleName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"moduleName\" is missing and does not have an android:defaultValue")
      }
      // Both locals are known to be non-null at this point, since every null or missing case has
      // already thrown.
      return SeeAllListFragmentArgs(__someId, __moduleName)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        SeeAllListFragmentArgs {
      // Applies the same rules as fromBundle, but reads from a SavedStateHandle, where no class
      // loader needs to be set.
      val __someId : String?
      if (savedStateHandle.contains("someId")) {
        __someId = savedStateHandle["someId"]
        if (__someId == null) {
          throw IllegalArgumentException("Argument \"someId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"someId\" is missing and does not have an android:defaultValue")
      }
      val __moduleName : String?
      if (savedStateHandle.contains("moduleName")) {
        __moduleName = savedStateHandle["moduleName"]
        if (__moduleName == null) {
          throw IllegalArgumentException("Argument \"moduleName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"moduleName\" is missing and does not have an android:defaultValue")
      }
      return SeeAllListFragmentArgs(__someId, __moduleName)
    }
  }
}
