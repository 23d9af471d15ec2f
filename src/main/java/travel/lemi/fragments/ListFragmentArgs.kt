/*
 * Carries the navigation arguments of a list screen and converts them both ways between a Bundle
 * and a SavedStateHandle under the same six string keys. toBundle and toSavedStateHandle write
 * every field, nulls included, and fromBundle and fromSavedStateHandle read them back. Reading
 * requires list_id to be present and non-null, and scroll_to_card to be present though it may hold
 * null; the other four keys fall back to false or null when absent. The key strings are repeated
 * in all four methods, so renaming one means changing each place.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * scrollToCard has no default here, yet its key is required when reading, so callers must always
 * pass it explicitly, even as null.
 */
data class ListFragmentArgs(
  val listId: String,
  val scrollToCard: String?,
  val willScrollToFirst: Boolean = false,
  val cityId: String? = null,
  val countryId: String? = null,
  val isProfile: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("list_id", this.listId)
    result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
    result.putString("cityId", this.cityId)
    result.putString("countryId", this.countryId)
    // Null is written as a real entry so that containsKey succeeds on read; leaving it out would
    // make fromBundle throw for a missing scroll_to_card.
    result.putString("scroll_to_card", this.scrollToCard)
    result.putBoolean("isProfile", this.isProfile)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("list_id", this.listId)
    result.set("will_scroll_to_first", this.willScrollToFirst)
    result.set("cityId", this.cityId)
    result.set("countryId", this.countryId)
    result.set("scroll_to_card", this.scrollToCard)
    result.set("isProfile", this.isProfile)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ListFragmentArgs {
      bundle.setClassLoader(ListFragmentArgs::class.java.classLoader)
      val __listId : String?
      if (bundle.containsKey("list_id")) {
        __listId = bundle.getString("list_id")
        if (__listId == null) {
          throw IllegalArgumentException("Argument \"list_id\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"list_id\" is missing and does not have an android:defaultValue")
      }
      val __willScrollToFirst : Boolean
      if (bundle.containsKey("will_scroll_to_first")) {
        // getBoolean returns false for a key that maps to null or to a non-boolean, so unlike
        // fromSavedStateHandle this path never rejects a bad boolean.
        __willScrollToFirst = bundle.getBoolean("will_scroll_to_first")
      } else {
        __willScrollToFirst = false
      }
      val __cityId : String?
      if (bundle.containsKey("cityId")) {
        __cityId = bundle.getString("cityId")
      } else {
        __cityId = null
      }
      val __countryId : String?
      if (bundle.containsKey("countryId")) {
        __countryId = bundle.getString("countryId")
      } else {
        __countryId = null
      }
      val __scrollToCard : String?
      if (bundle.containsKey("scroll_to_card")) {
        // Only presence is checked, not the value: a stored null is accepted and becomes a null
        // scrollToCard.
        __scrollToCard = bundle.getString("scroll_to_card")
      } else {
        throw IllegalArgumentException("Required argument \"scroll_to_card\" is missing and does not have an android:defaultValue")
      }
      val __isProfile : Boolean
      if (bundle.containsKey("isProfile")) {
        __isProfile = bundle.getBoolean("isProfile")
      } else {
        __isProfile = false
      }
      // Arguments follow the constructor's order, where scrollToCard comes second, not the order
      // in which the keys were read.
      return ListFragmentArgs(__listId, __scrollToCard, __willScrollToFirst, __cityId, __countryId, __isProfile)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ListFragmentArgs {
      val __listId : String?
      if (savedStateHandle.contains("list_id")) {
        __listId = savedStateHandle["list_id"]
        if (__listId == null) {
          throw IllegalArgumentException("Argument \"list_id\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"list_id\" is missing and does not have an android:defaultValue")
      }
      val __willScrollToFirst : Boolean?
      if (savedStateHandle.contains("will_scroll_to_first")) {
        // The handle stores boxed values, so a boolean key mapped to null is possible and is
        // rejected rather than defaulted; an absent key still yields false.
        __willScrollToFirst = savedStateHandle["will_scroll_to_first"]
        if (__willScrollToFirst == null) {
          throw IllegalArgumentException("Argument \"will_scroll_to_first\" of type boolean does not support null values")
        }
      } else {
        __willScrollToFirst = false
      }
      val __cityId : String?
      if (savedStateHandle.contains("cityId")) {
        __cityId = savedStateHandle["cityId"]
      } else {
        __cityId = null
      }
      val __countryId : String?
      if (savedStateHandle.contains("countryId")) {
        __countryId = savedStateHandle["countryId"]
      } else {
        __countryId = null
      }
      val __scrollToCard : String?
      if (savedStateHandle.contains("scroll_to_card")) {
        __scrollToCard = savedStateHandle["scroll_to_card"]
      } else {
        throw IllegalArgumentException("Required argument \"scroll_to_card\" is missing and does not have an android:defaultValue")
      }
      val __isProfile : Boolean?
      if (savedStateHandle.contains("isProfile")) {
        __isProfile = savedStateHandle["isProfile"]
        if (__isProfile == null) {
          throw IllegalArgumentException("Argument \"isProfile\" of type boolean does not support null values")
        }
      } else {
        __isProfile = false
      }
      return ListFragmentArgs(__listId, __scrollToCard, __willScrollToFirst, __cityId, __countryId, __isProfile)
    }
  }
}
