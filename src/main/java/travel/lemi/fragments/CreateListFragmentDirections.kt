/*
 * Builds the navigation actions that leave the create-list screen, each as a NavDirections object
 * carrying a destination action id and a Bundle of arguments. Callers use only the companion
 * factory functions: local actions become private data classes holding their arguments, while the
 * global actions are passed through from MainDirections. Each data class builds a fresh Bundle
 * whenever its arguments are read, writing every field under a fixed string key that the
 * destination must read back under exactly the same name.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.LemiList
import travel.lemi.models.ListSettingsMode

/**
 * The private constructor means no instance is ever made; the companion object is the only entry
 * point.
 */
class CreateListFragmentDirections private constructor() {
  private data class CreateListToSelectPlace(
    val postGenre: String? = null,
    val list: LemiList? = null,
    val isAddNew: Boolean = false
  ) : NavDirections {
    /**
     * Data class equality compares the argument fields, while the action id is the same fixed
     * value for every instance of this class.
     */
    override val actionId: Int = R.id.createListToSelectPlace

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("postGenre", this.postGenre)
        // The reflection check prefers Parcelable over Serializable; if LemiList is neither, the
        // "list" key is left out of the Bundle without any error, and a null list is stored as a
        // null value.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }
        result.putBoolean("isAddNew", this.isAddNew)
        return result
      }
  }

  private data class CreateListToFeed(
    val showThanksDialog: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.createListToFeed

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("showThanksDialog", this.showThanksDialog)
        return result
      }
  }

  private data class CreateListToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.createListToList

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Some keys are snake_case and others camelCase, so a key renamed here must also be
        // renamed where the list screen reads it.
        result.putString("list_id", this.listId)
        result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
        result.putString("cityId", this.cityId)
        result.putString("countryId", this.countryId)
        result.putString("scroll_to_card", this.scrollToCard)
        result.putBoolean("isProfile", this.isProfile)
        return result
      }
  }

  private data class CreateListToListSettings(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.createListToListSettings

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Because mode has no default and is not nullable, a ListSettingsMode that is neither
        // Parcelable nor Serializable throws only when arguments is read during navigation, not
        // when the action is built.
        if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putParcelable("mode", this.mode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putSerializable("mode", this.mode as Serializable)
        } else {
          throw UnsupportedOperationException(ListSettingsMode::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }
        result.putString("listName", this.listName)
        result.putString("cardID", this.cardID)
        return result
      }
  }

  companion object {
    /**
     * Global actions are forwarded unchanged, so their ids and argument keys come from
     * MainDirections rather than from this file.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun createListToSelectPlace(
      postGenre: String? = null,
      list: LemiList? = null,
      isAddNew: Boolean = false
    ): NavDirections = CreateListToSelectPlace(postGenre, list, isAddNew)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun createListToFeed(showThanksDialog: Boolean = false): NavDirections =
        CreateListToFeed(showThanksDialog)

    /**
     * scrollToCard has no default, so callers must pass it explicitly even when it is null, while
     * the remaining trailing arguments may be omitted.
     */
    fun createListToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = CreateListToList(listId, scrollToCard, willScrollToFirst, cityId, countryId,
        isProfile)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun createListToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections = CreateListToListSettings(mode, list, listName, cardID)
  }
}
