/*
 * Holds the one required groupName argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "groupName". Both readers throw IllegalArgumentException when the
 * key is missing or its value is null, so every instance they return has a non-null name.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class GroupMemberSuccessFragmentArgs(
  val groupName: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("groupName", this.groupName)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("groupName", this.groupName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): GroupMemberSuccessFragmentArgs {
      // The class loader is set on the Bundle before reading, so the Bundle can unparcel its
      // contents with this class's loader.
      bundle.setClassLoader(GroupMemberSuccessFragmentArgs::class.java.classLoader)
      val __groupName : String
      // Checking for the key first tells an absent argument apart from one that is present but
      // null, and each case gets its own message.
      if (bundle.containsKey("groupName")) {
        __groupName = bundle.getString("groupName") ?:
            throw IllegalArgumentException("Argument \"groupName\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"groupName\" is missing and does not have an android:defaultValue")
      }
      return GroupMemberSuccessFragmentArgs(__groupName)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GroupMemberSuccessFragmentArgs {
      val __groupName : String?
      if (savedStateHandle.contains("groupName")) {
        // The value is read as nullable and then checked, because the handle may hold null under a
        // key that exists.
        __groupName = savedStateHandle["groupName"]
        if (__groupName == null) {
          throw IllegalArgumentException("Argument \"groupName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupName\" is missing and does not have an android:defaultValue")
      }
      return GroupMemberSuccessFragmentArgs(__groupName)
    }
  }
}
