/*
 * Carries the one required LemiList argument of the collaborators screen and converts it to and
 * from a Bundle or a SavedStateHandle. The writers, toBundle and toSavedStateHandle, store the
 * list under the key "list". The readers, fromBundle and fromSavedStateHandle, look it up under
 * that same key, so the key must stay identical on both sides. Both readers reject a missing or
 * null entry with IllegalArgumentException, so any instance they return holds a non-null list.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.LemiList

data class CollaboratorsFragmentArgs(
  val list: LemiList
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tried first. The test is on the LemiList class itself, so every instance takes
    // the same branch.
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
   * Mirrors toBundle, with the same type test and the same key.
   */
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
    fun fromBundle(bundle: Bundle): CollaboratorsFragmentArgs {
      // The class loader is set before any read so that unparcelling the list uses this class's
      // loader.
      bundle.setClassLoader(CollaboratorsFragmentArgs::class.java.classLoader)
      val __list : LemiList?
      if (bundle.containsKey("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          // bundle.get returns an untyped value, so the cast throws ClassCastException if the
          // "list" key holds some other type.
          __list = bundle.get("list") as LemiList?
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing key, because the
        // list property is non-null.
        if (__list == null) {
          throw IllegalArgumentException("Argument \"list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"list\" is missing and does not have an android:defaultValue")
      }
      return CollaboratorsFragmentArgs(__list)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CollaboratorsFragmentArgs {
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
      return CollaboratorsFragmentArgs(__list)
    }
  }
}
