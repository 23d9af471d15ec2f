/*
 * Carries the arguments for one navigation destination and converts them to and from a Bundle or a
 * SavedStateHandle under fixed string keys. toBundle pairs with fromBundle, and toSavedStateHandle
 * pairs with fromSavedStateHandle. Each pair must agree on every key, so renaming a key on only
 * one side silently drops that value on read. When reading, only isSearch is required, and the
 * other fields fall back to the constructor defaults if their key is absent. The list is written
 * as Parcelable or Serializable, depending on which interface LemiList implements, checked by
 * reflection at runtime.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.LemiList

/**
 * isSearch is the only property without a default, which matches the read methods: it is the only
 * key whose absence throws.
 */
data class CustomLocationFragmentArgs(
  val isSearch: Boolean,
  val placeName: String? = null,
  val address: String? = null,
  val isCustomCard: Boolean = false,
  val isSelectPlace: Boolean = false,
  val postGenre: String? = null,
  val list: LemiList? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("placeName", this.placeName)
    result.putString("address", this.address)
    result.putBoolean("isSearch", this.isSearch)
    result.putBoolean("isCustomCard", this.isCustomCard)
    result.putBoolean("isSelectPlace", this.isSelectPlace)
    result.putString("postGenre", this.postGenre)
    // The Parcelable check runs first, so a LemiList that implements both interfaces is stored as
    // a Parcelable. If it implements neither, no "list" key is written, and reading later yields
    // null.
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putParcelable("list", this.list as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.putSerializable("list", this.list as Serializable?)
    }
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("placeName", this.placeName)
    result.set("address", this.address)
    result.set("isSearch", this.isSearch)
    result.set("isCustomCard", this.isCustomCard)
    result.set("isSelectPlace", this.isSelectPlace)
    result.set("postGenre", this.postGenre)
    // This uses the same branch order as toBundle, so both containers store the list the same way.
    if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.set("list", this.list as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
      result.set("list", this.list as Serializable?)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CustomLocationFragmentArgs {
      // The class loader is set before any read so the Bundle can unparcel the LemiList value with
      // this class's loader.
      bundle.classLoader = CustomLocationFragmentArgs::class.java.classLoader
      var __placeName : String? = null
      if (bundle.containsKey("placeName")) {
        __placeName = bundle.getString("placeName")
      }
      var __address : String? = null
      if (bundle.containsKey("address")) {
        __address = bundle.getString("address")
      }
      // The else branch throws, so after this block __isSearch is known to be non-null and can be
      // passed to the non-null constructor parameter without !!.
      var __isSearch : Boolean? = null
      if (bundle.containsKey("isSearch")) {
        __isSearch = bundle.getBoolean("isSearch")
      } else {
        throw IllegalArgumentException("Required argument \"isSearch\" is missing and does not have an android:defaultValue")
      }
      // This starts at false to mirror the constructor default, so an absent key gives the same
      // result as omitting the argument.
      var __isCustomCard : Boolean? = false
      if (bundle.containsKey("isCustomCard")) {
        __isCustomCard = bundle.getBoolean("isCustomCard")
      }
      var __isSelectPlace : Boolean? = false
      if (bundle.containsKey("isSelectPlace")) {
        __isSelectPlace = bundle.getBoolean("isSelectPlace")
      }
      var __postGenre : String? = null
      if (bundle.containsKey("postGenre")) {
        __postGenre = bundle.getString("postGenre")
      }
      var __list : LemiList? = null
      if (bundle.containsKey("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          // For a null value or a LemiList, the cast succeeds. Any other object stored under
          // "list" makes it throw ClassCastException.
          __list = bundle.get("list") as LemiList?
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      }
      // The arguments are positional and start with isSearch, which follows the constructor order
      // rather than the order in which the keys were read.
      return CustomLocationFragmentArgs(__isSearch,__placeName,__address,__isCustomCard!!,__isSelectPlace!!,__postGenre,__list)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CustomLocationFragmentArgs {
      var __placeName : String? = null
      if (savedStateHandle.contains("placeName")) {
        __placeName = savedStateHandle["placeName"]
      }
      var __address : String? = null
      if (savedStateHandle.contains("address")) {
        __address = savedStateHandle["address"]
      }
      var __isSearch : Boolean? = null
      if (savedStateHandle.contains("isSearch")) {
        __isSearch = savedStateHandle["isSearch"]
        // A stored null is rejected here, separately from the missing-key error in the else
        // branch, so the two failures produce different messages.
        if (__isSearch == null) {
          throw IllegalArgumentException("Argument \"isSearch\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isSearch\" is missing and does not have an android:defaultValue")
      }
      var __isCustomCard : Boolean? = false
      if (savedStateHandle.contains("isCustomCard")) {
        __isCustomCard = savedStateHandle["isCustomCard"]
        if (__isCustomCard == null) {
          throw IllegalArgumentException("Argument \"isCustomCard\" of type boolean does not support null values")
        }
      }
      var __isSelectPlace : Boolean? = false
      if (savedStateHandle.contains("isSelectPlace")) {
        __isSelectPlace = savedStateHandle["isSelectPlace"]
        if (__isSelectPlace == null) {
          throw IllegalArgumentException("Argument \"isSelectPlace\" of type boolean does not support null values")
        }
      }
      var __postGenre : String? = null
      if (savedStateHandle.contains("postGenre")) {
        __postGenre = savedStateHandle["postGenre"]
      }
      var __list : LemiList? = null
      if (savedStateHandle.contains("list")) {
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
            Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          __list = savedStateHandle["list"]
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      }
      // The !! cannot fail on these booleans, because each starts as false and every null read
      // above has already thrown.
      return CustomLocationFragmentArgs(__isSearch,__placeName,__address,__isCustomCard!!,__isSelectPlace!!,__postGenre,__list)
    }
  }
}
