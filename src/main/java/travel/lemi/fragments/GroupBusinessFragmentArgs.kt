/*
 * Converts the single required groupId argument between a typed value and either a Bundle or a
 * SavedStateHandle. The writers store it under the key "groupId", and both readers look up that
 * same key, so all four must stay matched. Each reader throws IllegalArgumentException instead of
 * using a default. One message is for a missing key, the other for a key that maps to null.
 */
package travel.lemi.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class GroupBusinessFragmentArgs(val groupId: String): NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("groupId", this.groupId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("groupId", this.groupId)
    return result
  }

  companion object {
    @Suppress("CanBeVal", "LocalVariableName")
    @JvmStatic
    fun fromBundle(bundle: Bundle): GroupBusinessFragmentArgs {
      // Sets the class loader the bundle uses to unparcel values before anything is read from it.
      bundle.setClassLoader(GroupBusinessFragmentArgs::class.java.classLoader)
      val __groupId : String?
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getString("groupId")
        // A key that is present but mapped to null is rejected separately from a missing key.
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      return GroupBusinessFragmentArgs(__groupId)
    }

    @Suppress("CanBeVal", "LocalVariableName")
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GroupBusinessFragmentArgs {
      // This follows the same missing-key and null checks as fromBundle, applied to the
      // SavedStateHandle.
      val __groupId : String?
      if (savedStateHandle.contains("groupId")) {
        __groupId = savedStateHandle["groupId"]
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      return GroupBusinessFragmentArgs(__groupId)
    }
  }
}
