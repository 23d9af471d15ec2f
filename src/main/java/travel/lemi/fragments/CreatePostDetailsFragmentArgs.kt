/*
 * Holds the nine navigation arguments of a post-details screen and converts them to and from a
 * Bundle and a SavedStateHandle. Both writers put every argument under a key equal to its property
 * name, and both readers look up those same keys. When a key is missing, the readers fall back to
 * the same defaults as the constructor. Card and LemiList travel as Parcelable when their classes
 * implement it, as Serializable otherwise, and are left out if they implement neither.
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
 * Every argument has a default, so a destination reached without arguments gets null ids and
 * objects, isEditList true and every other flag false.
 */
data class CreatePostDetailsFragmentArgs(
  val id: String? = null,
  val postGenre: String? = null,
  val card: Card? = null,
  val isEditList: Boolean = true,
  val list: LemiList? = null,
  val isEditPost: Boolean = false,
  val isPublished: Boolean = false,
  val navigateUp: Boolean = false,
  val isAddNew: Boolean = false
) : NavArgs {
  /**
   * Silences the cast warning, because the casts to Parcelable or Serializable only run inside the
   * branch whose runtime class check has shown the model class implements that interface.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // A null id is still stored under its key, so containsKey is true on reading and getString
    // returns the same null.
    result.putString("id", this.id)
    result.putString("postGenre", this.postGenre)
    // Parcelable is checked first, so a class implementing both interfaces is written as
    // Parcelable; if it implements neither, no "card" entry is written and fromBundle will read
    // null.
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      result.putParcelable("card", this.card as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.putSerializable("card", this.card as Serializable?)
    }
    // The flags are stored as primitives, so they never hold null in a Bundle.
    result.putBoolean("isEditList", this.isEditList)
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putParcelable("list", this.list as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putSerializable("list", this.list as Serializable?)
    }
    result.putBoolean("isEditPost", this.isEditPost)
    result.putBoolean("isPublished", this.isPublished)
    result.putBoolean("navigateUp", this.navigateUp)
    result.putBoolean("isAddNew", this.isAddNew)
    return result
  }

  /**
   * Mirrors toBundle key for key, so fromSavedStateHandle can rebuild an equal instance from the
   * result.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("id", this.id)
    result.set("postGenre", this.postGenre)
    if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
      // The same class checks as toBundle choose the stored form, so a handle built here and a
      // bundle from toBundle store the object as the same kind of value.
      result.set("card", this.card as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
      result.set("card", this.card as Serializable?)
    }
    result.set("isEditList", this.isEditList)
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.set("list", this.list as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.set("list", this.list as Serializable?)
    }
    result.set("isEditPost", this.isEditPost)
    result.set("isPublished", this.isPublished)
    result.set("navigateUp", this.navigateUp)
    result.set("isAddNew", this.isAddNew)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CreatePostDetailsFragmentArgs {
      // Setting the class loader lets the bundle resolve Card and LemiList classes when it
      // unparcels their stored values.
      bundle.classLoader = CreatePostDetailsFragmentArgs::class.java.classLoader
      val __id : String?
      if (bundle.containsKey("id")) {
        __id = bundle.getString("id")
      } else {
        __id = null
      }
      val __postGenre : String?
      if (bundle.containsKey("postGenre")) {
        __postGenre = bundle.getString("postGenre")
      } else {
        __postGenre = null
      }
      val __card : Card?
      if (bundle.containsKey("card")) {
        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
            Serializable::class.java.isAssignableFrom(Card::class.java)) {
          // Bundle.get returns an untyped value, and the cast to the nullable type lets a stored
          // null pass through as null.
          __card = bundle.get("card") as Card?
        } else {
          // Only reached when a "card" entry exists but Card implements neither interface, so such
          // an object can never be read back.
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __card = null
      }
      val __isEditList : Boolean
      if (bundle.containsKey("isEditList")) {
        __isEditList = bundle.getBoolean("isEditList")
      } else {
        // This default matches the constructor's, so a bundle without "isEditList" gives the same
        // result as CreatePostDetailsFragmentArgs().
        __isEditList = true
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
      val __isEditPost : Boolean
      if (bundle.containsKey("isEditPost")) {
        __isEditPost = bundle.getBoolean("isEditPost")
      } else {
        __isEditPost = false
      }
      val __isPublished : Boolean
      if (bundle.containsKey("isPublished")) {
        __isPublished = bundle.getBoolean("isPublished")
      } else {
        __isPublished = false
      }
      val __navigateUp : Boolean
      if (bundle.containsKey("navigateUp")) {
        __navigateUp = bundle.getBoolean("navigateUp")
      } else {
        __navigateUp = false
      }
      val __isAddNew : Boolean
      if (bundle.containsKey("isAddNew")) {
        __isAddNew = bundle.getBoolean("isAddNew")
      } else {
        __isAddNew = false
      }
      // The arguments are passed by position in constructor order, so adding or reordering a
      // property means changing this call.
      return CreatePostDetailsFragmentArgs(__id, __postGenre, __card, __isEditList, __list,
          __isEditPost, __isPublished, __navigateUp, __isAddNew)
    }

    /**
     * Unlike fromBundle, this path can meet a boxed null for a flag, because a handle may hold
     * null under any key.
     */
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CreatePostDetailsFragmentArgs {
      val __id : String?
      if (savedStateHandle.contains("id")) {
        __id = savedStateHandle["id"]
      } else {
        __id = null
      }
      val __postGenre : String?
      if (savedStateHandle.contains("postGenre")) {
        __postGenre = savedStateHandle["postGenre"]
      } else {
        __postGenre = null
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
      } else {
        __card = null
      }
      // The flag is read as a nullable Boolean so that a key stored with a null value can be told
      // apart from a missing key.
      val __isEditList : Boolean?
      if (savedStateHandle.contains("isEditList")) {
        __isEditList = savedStateHandle["isEditList"]
        // For example, a handle where "isEditList" maps to null throws here, while a handle
        // without that key yields true.
        if (__isEditList == null) {
          throw IllegalArgumentException("Argument \"isEditList\" of type boolean does not support null values")
        }
      } else {
        __isEditList = true
      }
      val __list : LemiList?
      if (savedStateHandle.contains("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          // The handle's get is generic, so the stored value is taken as LemiList without the
          // explicit cast used in fromBundle.
          __list = savedStateHandle["list"]
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __list = null
      }
      val __isEditPost : Boolean?
      if (savedStateHandle.contains("isEditPost")) {
        __isEditPost = savedStateHandle["isEditPost"]
        if (__isEditPost == null) {
          throw IllegalArgumentException("Argument \"isEditPost\" of type boolean does not support null values")
        }
      } else {
        __isEditPost = false
      }
      val __isPublished : Boolean?
      if (savedStateHandle.contains("isPublished")) {
        __isPublished = savedStateHandle["isPublished"]
        if (__isPublished == null) {
          throw IllegalArgumentException("Argument \"isPublished\" of type boolean does not support null values")
        }
      } else {
        __isPublished = false
      }
      val __navigateUp : Boolean?
      if (savedStateHandle.contains("navigateUp")) {
        __navigateUp = savedStateHandle["navigateUp"]
        if (__navigateUp == null) {
          throw IllegalArgumentException("Argument \"navigateUp\" of type boolean does not support null values")
        }
      } else {
        __navigateUp = false
      }
      val __isAddNew : Boolean?
      if (savedStateHandle.contains("isAddNew")) {
        __isAddNew = savedStateHandle["isAddNew"]
        if (__isAddNew == null) {
          throw IllegalArgumentException("Argument \"isAddNew\" of type boolean does not support null values")
        }
      } else {
        __isAddNew = false
      }
      // After the null checks above, each flag is known to be non-null, so the nullable locals can
      // be passed where the constructor expects a non-null Boolean.
      return CreatePostDetailsFragmentArgs(__id, __postGenre, __card, __isEditList, __list,
          __isEditPost, __isPublished, __navigateUp, __isAddNew)
    }
  }
}
