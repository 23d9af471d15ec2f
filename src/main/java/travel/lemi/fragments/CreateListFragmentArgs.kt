/*
 * Carries the three navigation arguments for the list-creation screen and converts them to and
 * from either a Bundle or a SavedStateHandle. toBundle and fromBundle share the keys "writeup",
 * "card" and "postGenre", and so do toSavedStateHandle and fromSavedStateHandle, so each reader
 * reverses its writer. Reading throws IllegalArgumentException when writeup or card is absent or
 * null, while an absent postGenre becomes null. Card must implement Parcelable or Serializable;
 * otherwise writing, or reading a present card, throws UnsupportedOperationException.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card

/**
 * writeup and card are required; postGenre defaults to null, the same value the readers fall back
 * to when its key is absent.
 */
data class CreateListFragmentArgs(
  val writeup: String,
  val card: Card,
  val postGenre: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("writeup", this.writeup)
    // The check is made on the Card class, not on the instance, and Parcelable is tried first, so
    // a Card implementing both interfaces is always stored as Parcelable.
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      result.putParcelable("card", this.card as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.putSerializable("card", this.card as Serializable)
    } else {
      throw UnsupportedOperationException(Card::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // A null postGenre is still written under its key, so fromBundle finds the key and reads back
    // null.
    result.putString("postGenre", this.postGenre)
    return result
  }

  /**
   * Uses the same keys and type checks as toBundle. For example, args("text", card, null) yields a
   * handle holding writeup "text", the card and a null postGenre, which fromSavedStateHandle turns
   * back into equal args.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("writeup", this.writeup)
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      result.set("card", this.card as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.set("card", this.card as Serializable)
    } else {
      throw UnsupportedOperationException(Card::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.set("postGenre", this.postGenre)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CreateListFragmentArgs {
      // The class loader is set before any read so the Bundle can resolve the Card class when it
      // unparcels the value.
      bundle.classLoader = CreateListFragmentArgs::class.java.classLoader
      val __writeup : String?
      if (bundle.containsKey("writeup")) {
        __writeup = bundle.getString("writeup")
        if (__writeup == null) {
          throw IllegalArgumentException("Argument \"writeup\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"writeup\" is missing and does not have an android:defaultValue")
      }
      val __card : Card?
      if (bundle.containsKey("card")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          // bundle.get returns an untyped value, so a value of another type stored under "card"
          // fails this cast with ClassCastException.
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
      // postGenre is optional: a missing key and a stored null both produce null, and neither
      // throws.
      val __postGenre : String?
      if (bundle.containsKey("postGenre")) {
        __postGenre = bundle.getString("postGenre")
      } else {
        __postGenre = null
      }
      return CreateListFragmentArgs(__writeup, __card, __postGenre)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CreateListFragmentArgs {
      val __writeup : String?
      if (savedStateHandle.contains("writeup")) {
        __writeup = savedStateHandle["writeup"]
        if (__writeup == null) {
          throw IllegalArgumentException("Argument \"writeup\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"writeup\" is missing and does not have an android:defaultValue")
      }
      val __card : Card?
      if (savedStateHandle.contains("card")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          __card = savedStateHandle["card"]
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
      // As in fromBundle, a missing postGenre key gives null rather than an exception.
      val __postGenre : String?
      if (savedStateHandle.contains("postGenre")) {
        __postGenre = savedStateHandle["postGenre"]
      } else {
        __postGenre = null
      }
      return CreateListFragmentArgs(__writeup, __card, __postGenre)
    }
  }
}
