/*
 * Holds the navigation arguments of the list privacy tutorial screen: a required LemiList, two
 * booleans that default to true and an optional Card. It converts them to and from a Bundle or a
 * SavedStateHandle using the keys "list", "isFromProfile", "isFromList" and "card". Before storing
 * or reading list and card, it checks by reflection whether their classes implement Parcelable or
 * Serializable to choose the matching put call, and throws UnsupportedOperationException for list
 * when neither applies. The fromBundle and fromSavedStateHandle readers are the inverse of
 * toBundle and toSavedStateHandle and apply the same defaults and null rules.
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
 * isFromProfile and isFromList both default to true, so a caller that sets neither ends up in the
 * fragment's profile branch.
 */
data class TutorialListsPrivacyFragmentArgs(
  val list: LemiList,
  val isFromProfile: Boolean = true,
  val isFromList: Boolean = true,
  val card: Card? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a class that implements both interfaces is stored as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putParcelable("list", this.list as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putSerializable("list", this.list as Serializable)
    } else {
      throw UnsupportedOperationException(LemiList::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.putBoolean("isFromProfile", this.isFromProfile)
    result.putBoolean("isFromList", this.isFromList)
    // Unlike list, a Card class that implements neither interface makes no exception; the key is
    // just left out, and fromBundle then yields null.
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      // A null card is still written under the key, so fromBundle finds the key and reads back
      // null.
      result.putParcelable("card", this.card as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.putSerializable("card", this.card as Serializable?)
    }
    return result
  }

  /**
   * Same layout as toBundle, but values go into a SavedStateHandle under the same keys.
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
    fun fromBundle(bundle: Bundle): TutorialListsPrivacyFragmentArgs {
      // Sets the class loader so that app Parcelable classes such as LemiList can be rebuilt from
      // the bundle.
      bundle.setClassLoader(TutorialListsPrivacyFragmentArgs::class.java.classLoader)
      val __list : LemiList?
      if (bundle.containsKey("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          // A stored value of another type fails this cast with a ClassCastException.
          __list = bundle.get("list") as LemiList?
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing one.
        if (__list == null) {
          throw IllegalArgumentException("Argument \"list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"list\" is missing and does not have an android:defaultValue")
      }
      val __isFromProfile : Boolean
      if (bundle.containsKey("isFromProfile")) {
        // getBoolean returns false when the stored value is not a Boolean.
        __isFromProfile = bundle.getBoolean("isFromProfile")
      } else {
        // A missing key falls back to true, matching the constructor default.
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
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          // A present key with a null value is accepted, since card is nullable.
          __card = bundle.get("card") as Card?
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __card = null
      }
      return TutorialListsPrivacyFragmentArgs(__list, __isFromProfile, __isFromList, __card)
    }

    /**
     * Reads the same keys from a SavedStateHandle; no class loader is set here.
     */
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        TutorialListsPrivacyFragmentArgs {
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
      // Typed as nullable because the handle can store null; a present null is refused below,
      // while a missing key becomes true.
      val __isFromProfile : Boolean?
      if (savedStateHandle.contains("isFromProfile")) {
        __isFromProfile = savedStateHandle["isFromProfile"]
        // Example: a handle that maps "isFromProfile" to null throws here rather than defaulting
        // to true.
        if (__isFromProfile == null) {
          throw IllegalArgumentException("Argument \"isFromProfile\" of type boolean does not support null values")
        }
      } else {
        __isFromProfile = true
      }
      val __isFromList : Boolean?
      if (savedStateHandle.contains("isFromList")) {
        __isFromList = savedStateHandle["isFromList"]
        if (__isFromList == null) {
          throw IllegalArgumentException("Argument \"isFromList\" of type boolean does not support null values")
        }
      } else {
        __isFromList = true
      }
      val __card : Card?
      if (savedStateHandle.contains("card")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          // As in fromBundle, card may be absent or null; both give null.
          __card = savedStateHandle.get<Card?>("card")
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __card = null
      }
      return TutorialListsPrivacyFragmentArgs(__list, __isFromProfile, __isFromList, __card)
    }
  }
}
