/*
 * Carries the three navigation arguments for the hotel-editing screen: a required list, a nullable
 * hotel card and a required card array. It converts them to and from a Bundle and a
 * SavedStateHandle under the keys "list", "hotel" and "cards". The writers choose Parcelable or
 * Serializable storage by testing at runtime which interface each model class implements, and
 * throw UnsupportedOperationException if it implements neither. The companion readers reverse
 * this: every key must be present, list and cards must be non-null, and hotel may hold null only
 * if its key exists.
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
 * Because cards is an array, the data class's equals and hashCode compare that property by array
 * identity, not by content.
 */
data class EditHotelFragmentArgs(
  val list: LemiList,
  val hotel: Card?,
  val cards: Array<Card>
) : NavArgs {
  /**
   * The suppression covers the static cast warning; at runtime only the branch whose
   * isAssignableFrom test passed performs its cast.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested before Serializable, so a class implementing both is stored as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putParcelable("list", this.list as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putSerializable("list", this.list as Serializable)
    } else {
      throw UnsupportedOperationException(LemiList::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      // The nullable cast lets a null hotel be stored under "hotel", so the key still exists and
      // fromBundle accepts it.
      result.putParcelable("hotel", this.hotel as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.putSerializable("hotel", this.hotel as Serializable?)
    } else {
      throw UnsupportedOperationException(Card::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // The array is passed straight to putParcelableArray, which compiles only because Card is
    // Parcelable, whatever the checks above decided.
    result.putParcelableArray("cards", this.cards)
    return result
  }

  /**
   * Mirrors toBundle with the same keys and the same Parcelable-before-Serializable order, but
   * writes into a SavedStateHandle.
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
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      result.set("hotel", this.hotel as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.set("hotel", this.hotel as Serializable?)
    } else {
      throw UnsupportedOperationException(Card::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // The array is stored as is; fromSavedStateHandle reads it back as Array<Parcelable> and casts
    // each element.
    result.set("cards", this.cards)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EditHotelFragmentArgs {
      // Setting the fragment's class loader lets the bundle unmarshal the app's own LemiList and
      // Card classes when it is read.
      bundle.classLoader = EditHotelFragmentArgs::class.java.classLoader
      val __list : LemiList?
      if (bundle.containsKey("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          // bundle.get returns whichever form toBundle stored, so one cast covers both the
          // Parcelable and the Serializable branch.
          __list = bundle.get("list") as LemiList?
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key holding null is rejected because list is non-null.
        if (__list == null) {
          throw IllegalArgumentException("Argument \"list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"list\" is missing and does not have an android:defaultValue")
      }
      val __hotel : Card?
      if (bundle.containsKey("hotel")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          // There is no null check here: a present key holding null gives hotel = null, while a
          // missing key throws below.
          __hotel = bundle.get("hotel") as Card?
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"hotel\" is missing and does not have an android:defaultValue")
      }
      val __cards : Array<Card>?
      if (bundle.containsKey("cards")) {
        // getParcelableArray returns Array<Parcelable>, so each element is cast and copied into a
        // new Array<Card>. For example, three stored cards yield a three-element array, and any
        // element that is not a Card throws ClassCastException.
        __cards = bundle.getParcelableArray("cards")?.map { it as Card }?.toTypedArray()
        if (__cards == null) {
          throw IllegalArgumentException("Argument \"cards\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"cards\" is missing and does not have an android:defaultValue")
      }
      return EditHotelFragmentArgs(__list, __hotel, __cards)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EditHotelFragmentArgs {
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
      val __hotel : Card?
      if (savedStateHandle.contains("hotel")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          __hotel = savedStateHandle.get<Card?>("hotel")
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"hotel\" is missing and does not have an android:defaultValue")
      }
      val __cards : Array<Card>?
      if (savedStateHandle.contains("cards")) {
        // The array is read as Array<Parcelable> and remapped element by element, as in
        // fromBundle.
        __cards = savedStateHandle.get<Array<Parcelable>?>("cards")?.map { it as Card }?.toTypedArray()
        if (__cards == null) {
          throw IllegalArgumentException("Argument \"cards\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"cards\" is missing and does not have an android:defaultValue")
      }
      return EditHotelFragmentArgs(__list, __hotel, __cards)
    }
  }
}
