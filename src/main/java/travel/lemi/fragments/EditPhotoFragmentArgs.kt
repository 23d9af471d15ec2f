/*
 * Converts the photo screen's single required card argument between a typed object and either a
 * Bundle or a SavedStateHandle. Writing uses Parcelable when Card implements it and Serializable
 * otherwise, and reading checks the same interfaces. A missing key or a stored null throws
 * IllegalArgumentException, so a built instance always holds a non-null card.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card

data class EditPhotoFragmentArgs(
  val card: Card
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is made on the Card class, not the instance, so every call takes the same branch.
    // The exception fires only if Card implements neither interface.
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      result.putParcelable("card", this.card as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.putSerializable("card", this.card as Serializable)
    } else {
      throw UnsupportedOperationException(Card::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Uses the same key and the same type order as toBundle, so the result reads back through
   * fromSavedStateHandle.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      result.set("card", this.card as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.set("card", this.card as Serializable)
    } else {
      throw UnsupportedOperationException(Card::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EditPhotoFragmentArgs {
      // Sets the class loader before any read so a Parcelable Card stored in the Bundle can be
      // unmarshalled with this app's classes.
      bundle.setClassLoader(EditPhotoFragmentArgs::class.java.classLoader)
      val __card : Card?
      if (bundle.containsKey("card")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
          Serializable::class.java.isAssignableFrom(Card::class.java)) {
          // The cast throws ClassCastException if the key holds some other type. For example, a
          // Bundle with card mapped to null passes the key check and then throws at the null check
          // below.
          __card = bundle.get("card") as Card?
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__card == null) {
          throw IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
      }
      return EditPhotoFragmentArgs(__card)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EditPhotoFragmentArgs {
      val __card : Card?
      if (savedStateHandle.contains("card")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
          Serializable::class.java.isAssignableFrom(Card::class.java)) {
          __card = savedStateHandle.get<Card?>("card")
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__card == null) {
          throw IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
      }
      return EditPhotoFragmentArgs(__card)
    }
  }
}
