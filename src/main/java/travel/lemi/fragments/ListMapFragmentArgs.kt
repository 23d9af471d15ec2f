/*
 * Carries a list, its metadata and an optional card id as navigation arguments for the list map
 * screen, converting them to and from a Bundle or a SavedStateHandle under the keys list, meta and
 * cardId. The list and meta objects are stored as Parcelable or Serializable, chosen by checking
 * the declared class at runtime with Parcelable tried first; a class that is neither makes every
 * conversion throw UnsupportedOperationException. On reading, all three keys are required, list
 * and meta must also be non-null, and only cardId may carry null.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta

data class ListMapFragmentArgs(
  val list: LemiList,
  val meta: ListMeta,
  val cardId: String?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The test uses LemiList's class, not the instance, so the branch is the same for every call;
    // a class implementing both interfaces is stored as Parcelable.
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putParcelable("list", this.list as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putSerializable("list", this.list as Serializable)
    } else {
      throw UnsupportedOperationException(LemiList::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(ListMeta::class.java)) {
      result.putParcelable("meta", this.meta as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ListMeta::class.java)) {
      result.putSerializable("meta", this.meta as Serializable)
    } else {
      throw UnsupportedOperationException(ListMeta::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // A null cardId is still written as an entry, which keeps the required-key check in fromBundle
    // passing.
    result.putString("cardId", this.cardId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      // The cast mirrors toBundle's choice, so the handle holds the same kind of value a Bundle
      // would.
      result.set("list", this.list as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.set("list", this.list as Serializable)
    } else {
      throw UnsupportedOperationException(LemiList::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(ListMeta::class.java)) {
      result.set("meta", this.meta as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ListMeta::class.java)) {
      result.set("meta", this.meta as Serializable)
    } else {
      throw UnsupportedOperationException(ListMeta::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.set("cardId", this.cardId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ListMapFragmentArgs {
      // The class loader must be set before bundle.get so that the app's own parcelable classes,
      // such as LemiList, can be instantiated when the bundle is unparcelled.
      bundle.setClassLoader(ListMapFragmentArgs::class.java.classLoader)
      val __list : LemiList?
      if (bundle.containsKey("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          // The cast accepts null, letting the next check report a null entry with a clear
          // message; a value of another type fails here with ClassCastException.
          __list = bundle.get("list") as LemiList?
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__list == null) {
          throw IllegalArgumentException("Argument \"list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"list\" is missing and does not have an android:defaultValue")
      }
      val __meta : ListMeta?
      if (bundle.containsKey("meta")) {
        if (Parcelable::class.java.isAssignableFrom(ListMeta::class.java) ||
            Serializable::class.java.isAssignableFrom(ListMeta::class.java)) {
          __meta = bundle.get("meta") as ListMeta?
        } else {
          throw UnsupportedOperationException(ListMeta::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__meta == null) {
          throw IllegalArgumentException("Argument \"meta\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"meta\" is missing and does not have an android:defaultValue")
      }
      val __cardId : String?
      if (bundle.containsKey("cardId")) {
        // Only the key's presence is enforced; a stored null becomes a null cardId.
        __cardId = bundle.getString("cardId")
      } else {
        throw IllegalArgumentException("Required argument \"cardId\" is missing and does not have an android:defaultValue")
      }
      return ListMapFragmentArgs(__list, __meta, __cardId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ListMapFragmentArgs {
      val __list : LemiList?
      if (savedStateHandle.contains("list")) {
        // The same interface check as when writing runs before reading, so an unsupported class
        // fails the same way in both directions.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          __list = savedStateHandle["list"]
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
      val __meta : ListMeta?
      if (savedStateHandle.contains("meta")) {
        if (Parcelable::class.java.isAssignableFrom(ListMeta::class.java) ||
            Serializable::class.java.isAssignableFrom(ListMeta::class.java)) {
          __meta = savedStateHandle["meta"]
        } else {
          throw UnsupportedOperationException(ListMeta::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__meta == null) {
          throw IllegalArgumentException("Argument \"meta\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"meta\" is missing and does not have an android:defaultValue")
      }
      // Same rule as in fromBundle: cardId's key must exist, but its value may be null.
      val __cardId : String?
      if (savedStateHandle.contains("cardId")) {
        __cardId = savedStateHandle["cardId"]
      } else {
        throw IllegalArgumentException("Required argument \"cardId\" is missing and does not have an android:defaultValue")
      }
      return ListMapFragmentArgs(__list, __meta, __cardId)
    }
  }
}
