/*
 * Carries the details editor's navigation arguments and converts them to and from a Bundle or a
 * SavedStateHandle under fixed string keys. Card and LemiList are written as Parcelable when their
 * class implements it, and as Serializable otherwise. The two readers mirror the writers: card is
 * required, a missing isEditPost becomes false, and the remaining optional values become null.
 * Writers and readers use the same keys, so a round trip returns equal data-class values.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import java.io.Serializable

import travel.lemi.models.Card
import travel.lemi.models.LemiList

data class EditDetailsFragmentArgs(
  val card: Card,
  val isEditPost: Boolean = false,
  val list: LemiList? = null,
  val categories: String? = null,
  val categoriesId: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a Card that implements both interfaces is stored as
    // Parcelable. If it implements neither, the method throws instead of leaving out the required
    // card.
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      result.putParcelable("card", this.card as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.putSerializable("card", this.card as Serializable)
    } else {
      throw UnsupportedOperationException(Card::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.putBoolean("isEditPost", this.isEditPost)
    // The nullable cast lets a null list be written as an explicit null under "list". If LemiList
    // implements neither interface, no "list" key is written at all.
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putParcelable("list", this.list as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putSerializable("list", this.list as Serializable?)
    }
    // putString accepts null, so both category keys are always present. fromBundle then finds each
    // key and reads null back, matching the constructor default.
    result.putString("categories", this.categories)
    result.putString("categoriesId", this.categoriesId)
    return result
  }

  /**
   * Uses the same keys and type checks as toBundle, so fromSavedStateHandle can read what this
   * writes.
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
    result.set("isEditPost", this.isEditPost)
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.set("list", this.list as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.set("list", this.list as Serializable?)
    }
    result.set("categories", this.categories)
    result.set("categoriesId", this.categoriesId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EditDetailsFragmentArgs {
      // Setting the class loader lets app classes such as Card be unparcelled from the bundle.
      bundle.classLoader = EditDetailsFragmentArgs::class.java.classLoader
      val __card : Card?
      if (bundle.containsKey("card")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          // Bundle.get returns the stored object whether it was parcelled or serialized. A key
          // that maps to null passes this cast and is rejected by the check below.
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
      val __isEditPost : Boolean
      if (bundle.containsKey("isEditPost")) {
        // getBoolean returns false when the key maps to null or a non-boolean, so this branch
        // never throws.
        __isEditPost = bundle.getBoolean("isEditPost")
      } else {
        __isEditPost = false
      }
      val __list : LemiList?
      if (bundle.containsKey("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          __list = bundle.get("list") as LemiList?
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __list = null
      }
      val __categories : String?
      if (bundle.containsKey("categories")) {
        __categories = bundle.getString("categories")
      } else {
        __categories = null
      }
      val __categoriesId : String?
      if (bundle.containsKey("categoriesId")) {
        __categoriesId = bundle.getString("categoriesId")
      } else {
        __categoriesId = null
      }
      return EditDetailsFragmentArgs(__card, __isEditPost, __list, __categories, __categoriesId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EditDetailsFragmentArgs {
      // Unlike fromBundle, there is no class loader to set; values are read straight from the
      // handle.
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
      val __isEditPost : Boolean?
      if (savedStateHandle.contains("isEditPost")) {
        // The handle can hold null under this key. A primitive Boolean cannot be null, so that
        // case throws; the same null in a Bundle would instead give false.
        __isEditPost = savedStateHandle["isEditPost"]
        if (__isEditPost == null) {
          throw IllegalArgumentException("Argument \"isEditPost\" of type boolean does not support null values")
        }
      } else {
        __isEditPost = false
      }
      val __list : LemiList?
      if (savedStateHandle.contains("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          __list = savedStateHandle.get<LemiList?>("list")
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __list = null
      }
      val __categories : String?
      if (savedStateHandle.contains("categories")) {
        // Reads a nullable String, so a null stored here comes back as null without an error.
        __categories = savedStateHandle["categories"]
      } else {
        __categories = null
      }
      val __categoriesId : String?
      if (savedStateHandle.contains("categoriesId")) {
        __categoriesId = savedStateHandle["categoriesId"]
      } else {
        __categoriesId = null
      }
      // Uses the same argument order as the constructor, so positional arguments map to the fields
      // one to one.
      return EditDetailsFragmentArgs(__card, __isEditPost, __list, __categories, __categoriesId)
    }
  }
}
