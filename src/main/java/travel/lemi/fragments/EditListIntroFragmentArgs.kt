/*
 * Carries the single required list argument for the list-intro editing screen, converting it to
 * and from a Bundle and a SavedStateHandle under the key "list". The writers test Parcelable
 * before Serializable at runtime and throw UnsupportedOperationException if LemiList implements
 * neither. The readers require the key to be present and its value non-null, throwing
 * IllegalArgumentException otherwise, so opening the screen without a list fails at argument
 * parsing.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.LemiList

data class EditListIntroFragmentArgs(
  val list: LemiList
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable wins if LemiList implements both interfaces.
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putParcelable("list", this.list as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putSerializable("list", this.list as Serializable)
    } else {
      throw UnsupportedOperationException(LemiList::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Writes the same key and makes the same interface choice as toBundle, but into a
   * SavedStateHandle.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.set("list", this.list as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.set("list", this.list as Serializable)
    } else {
      throw UnsupportedOperationException(LemiList::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EditListIntroFragmentArgs {
      // The fragment's class loader lets the bundle rebuild the app's LemiList class when it is
      // read.
      bundle.classLoader = EditListIntroFragmentArgs::class.java.classLoader
      val __list : LemiList?
      if (bundle.containsKey("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          // One cast serves both storage forms, since bundle.get returns whatever object was put.
          __list = bundle.get("list") as LemiList?
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key holding null is rejected, because list is non-null.
        if (__list == null) {
          throw IllegalArgumentException("Argument \"list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"list\" is missing and does not have an android:defaultValue")
      }
      return EditListIntroFragmentArgs(__list)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EditListIntroFragmentArgs {
      val __list : LemiList?
      if (savedStateHandle.contains("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          __list = savedStateHandle.get<LemiList?>("list")
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__list == null) {
          throw IllegalArgumentException("Argument \"list\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"list\" is missing and does not have an android:defaultValue")
      }
      return EditListIntroFragmentArgs(__list)
    }
  }
}
