/*
 * Holds the three navigation arguments of the list-name tutorial step and converts them to and
 * from a `Bundle` or a `SavedStateHandle` under the same keys. A missing key falls back to the
 * constructor defaults of true, true and null. At runtime, the code checks whether `Card`
 * implements `Parcelable` or `Serializable` and chooses how to store it on that basis.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card

data class TutorialListsNameFragmentArgs(
  val isFromProfile: Boolean = true,
  val isFromList: Boolean = true,
  val card: Card? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isFromProfile", this.isFromProfile)
    result.putBoolean("isFromList", this.isFromList)
    // `Parcelable` is checked first, so a `Card` that implements both types is stored as
    // `Parcelable`. If it implements neither, the card is left out, and `fromBundle` then sees no
    // key and yields null.
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      result.putParcelable("card", this.card as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.putSerializable("card", this.card as Serializable?)
    }
    return result
  }

  /**
   * Uses the same keys as `toBundle`, so `fromSavedStateHandle` can read the result back into
   * equal arguments.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isFromProfile", this.isFromProfile)
    result.set("isFromList", this.isFromList)
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      result.set("card", this.card as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.set("card", this.card as Serializable?)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TutorialListsNameFragmentArgs {
      // The class loader is set before any read so that a `Parcelable` `Card` can be unmarshalled
      // with this app's classes.
      bundle.classLoader = TutorialListsNameFragmentArgs::class.java.classLoader
      val __isFromProfile : Boolean
      // `containsKey` tells an absent key apart from a stored false. Without it, `getBoolean`
      // would return false for an absent key and override the default of true.
      if (bundle.containsKey("isFromProfile")) {
        __isFromProfile = bundle.getBoolean("isFromProfile")
      } else {
        __isFromProfile = true
      }
      val __isFromList : Boolean
      if (bundle.containsKey("isFromList")) {
        __isFromList = bundle.getBoolean("isFromList")
      } else {
        __isFromList = true
      }
      val __card : Card?
      if (bundle.containsKey("card")) {
        // The exception is thrown only when a card key is present and `Card` implements neither
        // `Parcelable` nor `Serializable`; with no key, the card is simply null.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          __card = bundle.get("card") as Card?
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __card = null
      }
      return TutorialListsNameFragmentArgs(__isFromProfile, __isFromList, __card)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TutorialListsNameFragmentArgs {
      val __isFromProfile : Boolean?
      if (savedStateHandle.contains("isFromProfile")) {
        // A `SavedStateHandle` can hold an explicit null, so a key that is present but null throws
        // instead of falling back to true.
        __isFromProfile = savedStateHandle["isFromProfile"]
        if (__isFromProfile == null) {
          throw
              IllegalArgumentException("Argument \"isFromProfile\" of type boolean does not support null values")
        }
      } else {
        __isFromProfile = true
      }
      val __isFromList : Boolean?
      if (savedStateHandle.contains("isFromList")) {
        __isFromList = savedStateHandle["isFromList"]
        if (__isFromList == null) {
          throw
              IllegalArgumentException("Argument \"isFromList\" of type boolean does not support null values")
        }
      } else {
        __isFromList = true
      }
      val __card : Card?
      if (savedStateHandle.contains("card")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          // `Card` is nullable, so a stored null is accepted here, unlike the two booleans.
          __card = savedStateHandle["card"]
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __card = null
      }
      return TutorialListsNameFragmentArgs(__isFromProfile, __isFromList, __card)
    }
  }
}
