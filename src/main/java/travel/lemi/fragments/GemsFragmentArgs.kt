/*
 * Holds the single required gems string for GemsFragment and converts it to and from a Bundle or a
 * SavedStateHandle under the key "gems". Both readers reject a missing key and a stored null with
 * IllegalArgumentException, so every instance they return carries a non-null gems value.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class GemsFragmentArgs(
  val gems: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("gems", this.gems)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("gems", this.gems)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): GemsFragmentArgs {
      // Setting the class loader lets the Bundle unparcel values with this app's classes before it
      // is read.
      bundle.classLoader = GemsFragmentArgs::class.java.classLoader
      val __gems : String?
      if (bundle.containsKey("gems")) {
        __gems = bundle.getString("gems")
        if (__gems == null) {
          throw IllegalArgumentException("Argument \"gems\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"gems\" is missing and does not have an android:defaultValue")
      }
      return GemsFragmentArgs(__gems)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GemsFragmentArgs {
      val __gems : String?
      if (savedStateHandle.contains("gems")) {
        __gems = savedStateHandle["gems"]
        if (__gems == null) {
          throw IllegalArgumentException("Argument \"gems\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"gems\" is missing and does not have an android:defaultValue")
      }
      return GemsFragmentArgs(__gems)
    }
  }
}
