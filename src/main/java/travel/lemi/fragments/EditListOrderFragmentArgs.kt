/*
 * Carries the two required arguments of EditListOrderFragment, a LemiList and an array of Cards,
 * and converts them to and from a Bundle or a SavedStateHandle under the keys "list" and "cards".
 * When writing, the list is stored as Parcelable or Serializable, whichever interface LemiList
 * implements, and the cards as a Parcelable array. When reading, IllegalArgumentException is
 * thrown if either key is missing or holds null, and each array element is cast back to Card.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card
import travel.lemi.models.LemiList

/**
 * As a data class holding an Array, equals and hashCode compare cards by array reference, not
 * content.
 */
data class EditListOrderFragmentArgs(
  val list: LemiList,
  val cards: Array<Card>
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check runs on the LemiList class at runtime, and Parcelable is chosen when both
    // interfaces apply.
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putParcelable("list", this.list as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putSerializable("list", this.list as Serializable)
    } else {
      throw UnsupportedOperationException(LemiList::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.putParcelableArray("cards", this.cards)
    return result
  }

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
    // The same keys as toBundle are used, so fromSavedStateHandle can read these values back.
    result.set("cards", this.cards)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EditListOrderFragmentArgs {
      // Setting the class loader lets the Bundle unmarshal the app's own Parcelable classes.
      bundle.classLoader = EditListOrderFragmentArgs::class.java.classLoader
      val __list : LemiList?
      if (bundle.containsKey("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          // The value may have been stored as either Parcelable or Serializable, and the cast to
          // LemiList? covers both.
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
      val __cards : Array<Card>?
      if (bundle.containsKey("cards")) {
        // getParcelableArray returns Parcelable elements, and each one is cast to build a new
        // Array<Card>; for example, three stored elements give three Cards. An element that is not
        // a Card throws ClassCastException.
        __cards = bundle.getParcelableArray("cards")?.map{it as Card}?.toTypedArray()
        if (__cards == null) {
          throw IllegalArgumentException("Argument \"cards\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"cards\" is missing and does not have an android:defaultValue")
      }
      // Reached only when both keys are present and non-null.
      return EditListOrderFragmentArgs(__list, __cards)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        EditListOrderFragmentArgs {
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
      val __cards : Array<Card>?
      if (savedStateHandle.contains("cards")) {
        // This expects the Parcelable array form that toSavedStateHandle writes; a null array is
        // rejected just below.
        __cards = savedStateHandle.get<Array<Parcelable>?>("cards")?.map{it as Card}?.toTypedArray()
        if (__cards == null) {
          throw IllegalArgumentException("Argument \"cards\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"cards\" is missing and does not have an android:defaultValue")
      }
      return EditListOrderFragmentArgs(__list, __cards)
    }
  }
}
