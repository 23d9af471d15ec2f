/*
 * Builds the navigation actions that leave the create-post details screen. Each action is a
 * NavDirections value that pairs a destination action id with a Bundle of arguments. Callers use
 * only the companion factory functions, and each one returns a private data class. That class's
 * arguments getter writes its fields into a fresh Bundle under fixed string keys every time it is
 * read. Card, LemiList and ListSettingsMode values are stored as Parcelable or Serializable,
 * depending on which interface their class implements. The global functions forward to
 * MainDirections so shared actions can be reached from this screen too.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListSettingsMode

/**
 * The private constructor means no instance is ever made; all access goes through the companion
 * object.
 */
class CreatePostDetailsFragmentDirections private constructor() {
  /**
   * Action to the list-creation screen; writeup and card are required, while postGenre defaults to
   * null and is then written as a null string.
   */
  private data class CreatePostDetailsToCreateListFragment(
    public val writeup: String,
    public val card: Card,
    public val postGenre: String? = null
  ) : NavDirections {
    /**
     * This id must match an action the navigation graph declares for this screen, or the
     * NavController cannot resolve it.
     */
    override public val actionId: Int = R.id.createPostDetailsToCreateListFragment

    /**
     * The getter is computed on each read, so every call yields a new Bundle built from the
     * current field values; as a data class, two actions with equal fields are also equal.
     */
    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("writeup", this.writeup)
        // The check is made on the declared class, not on the runtime object, and Parcelable is
        // tried first. A Card class implementing both interfaces is stored with putParcelable, and
        // one implementing only Serializable is stored with putSerializable.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable)
        } else {
          // This branch runs only when Card implements neither interface, and the exception is
          // thrown when arguments is read, not when the action is created.
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("postGenre", this.postGenre)
        return result
      }
  }

  /**
   * Action to the custom-location screen; only isSearch is required, and every other field has a
   * default so callers can pass just what their flow needs.
   */
  private data class CreatePostDetailsToCustomLocation(
    public val isSearch: Boolean,
    public val placeName: String? = null,
    public val address: String? = null,
    public val isCustomCard: Boolean = false,
    public val isSelectPlace: Boolean = false,
    public val postGenre: String? = null,
    public val list: LemiList? = null
  ) : NavDirections {
    override public val actionId: Int = R.id.createPostDetailsToCustomLocation

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("placeName", this.placeName)
        result.putString("address", this.address)
        result.putBoolean("isSearch", this.isSearch)
        result.putBoolean("isCustomCard", this.isCustomCard)
        result.putBoolean("isSelectPlace", this.isSelectPlace)
        result.putString("postGenre", this.postGenre)
        // Unlike the Card branches, there is no else here, so if LemiList implemented neither
        // interface no "list" entry would be written. The nullable cast lets a null list through
        // without throwing.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }
        return result
      }
  }

  /**
   * Action to the photo screen; it carries only the card, using the same
   * Parcelable-then-Serializable order as above.
   */
  private data class CreatePostDetailsToLemiPhotos(
    public val card: Card
  ) : NavDirections {
    override public val actionId: Int = R.id.createPostDetailsToLemiPhotos

    override public val arguments: Bundle
      get() {
        val result = Bundle()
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
  }

  /**
   * Action to the edit-details screen; isEditPost defaults to false, and list, categories and
   * categoriesId default to null.
   */
  private data class CreatePostDetailsToEditDetails(
    public val card: Card,
    public val isEditPost: Boolean = false,
    public val list: LemiList? = null,
    public val categories: String? = null,
    public val categoriesId: String? = null
  ) : NavDirections {
    override public val actionId: Int = R.id.createPostDetailsToEditDetails

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable)
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("isEditPost", this.isEditPost)
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }
        result.putString("categories", this.categories)
        result.putString("categoriesId", this.categoriesId)
        return result
      }
  }

  /**
   * Action to the photo-editing screen, carrying just the card.
   */
  private data class CreatePostDetailsToEditPhoto(
    public val card: Card
  ) : NavDirections {
    override public val actionId: Int = R.id.createPostDetailsToEditPhoto

    override public val arguments: Bundle
      get() {
        val result = Bundle()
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
  }

  /**
   * scrollToCard has no default, so callers must pass it explicitly even when it is null.
   */
  private data class CreatePostDetailsToList(
    public val listId: String,
    public val scrollToCard: String?,
    public val willScrollToFirst: Boolean = false,
    public val cityId: String? = null,
    public val countryId: String? = null,
    public val isProfile: Boolean = false
  ) : NavDirections {
    override public val actionId: Int = R.id.createPostDetailsToList

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        // These keys are snake_case ("list_id", "will_scroll_to_first", "scroll_to_card") while
        // the others are camelCase, and the receiving screen must read exactly these strings.
        result.putString("list_id", this.listId)
        result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
        result.putString("cityId", this.cityId)
        result.putString("countryId", this.countryId)
        result.putString("scroll_to_card", this.scrollToCard)
        result.putBoolean("isProfile", this.isProfile)
        return result
      }
  }

  /**
   * Calling the factory with no argument gives an action whose Bundle holds showThanksDialog =
   * false.
   */
  private data class CreatePostDetailsToFeed(
    public val showThanksDialog: Boolean = false
  ) : NavDirections {
    override public val actionId: Int = R.id.createPostDetailsToFeed

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("showThanksDialog", this.showThanksDialog)
        return result
      }
  }

  /**
   * mode is required and non-null, so it is the only field here that can raise the
   * UnsupportedOperationException below; list, listName and cardID may be null.
   */
  private data class CreatePostDetailsToListSettings(
    public val mode: ListSettingsMode,
    public val list: LemiList? = null,
    public val listName: String? = null,
    public val cardID: String? = null
  ) : NavDirections {
    override public val actionId: Int = R.id.createPostDetailsToListSettings

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        // This uses the same ordered check as for Card. If ListSettingsMode is an enum that does
        // not implement Parcelable, it takes the putSerializable branch, since every enum is
        // Serializable.
        if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putParcelable("mode", this.mode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putSerializable("mode", this.mode as Serializable)
        } else {
          throw UnsupportedOperationException(ListSettingsMode::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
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

  /**
   * The factory functions mirror the constructors' parameters and defaults and return the plain
   * NavDirections type, so the concrete classes stay hidden from callers.
   */
  public companion object {
    public fun createPostDetailsToCreateListFragment(
      writeup: String,
      card: Card,
      postGenre: String? = null
    ): NavDirections =
        CreatePostDetailsToCreateListFragment(writeup, card, postGenre)

    public fun createPostDetailsToCustomLocation(
      isSearch: Boolean,
      placeName: String? = null,
      address: String? = null,
      isCustomCard: Boolean = false,
      isSelectPlace: Boolean = false,
      postGenre: String? = null,
      list: LemiList? = null
    ): NavDirections = CreatePostDetailsToCustomLocation(isSearch, placeName, address, isCustomCard,
        isSelectPlace, postGenre, list)

    public fun createPostDetailsToLemiPhotos(card: Card): NavDirections =
        CreatePostDetailsToLemiPhotos(card)

    public fun createPostDetailsToEditDetails(
      card: Card,
      isEditPost: Boolean = false,
      list: LemiList? = null,
      categories: String? = null,
      categoriesId: String? = null
    ): NavDirections = CreatePostDetailsToEditDetails(card, isEditPost, list, categories,
        categoriesId)

    public fun createPostDetailsToEditPhoto(card: Card): NavDirections =
        CreatePostDetailsToEditPhoto(card)

    public fun createPostDetailsToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = CreatePostDetailsToList(listId, scrollToCard, willScrollToFirst, cityId,
        countryId, isProfile)

    public fun createPostDetailsToFeed(showThanksDialog: Boolean = false): NavDirections =
        CreatePostDetailsToFeed(showThanksDialog)

    public fun createPostDetailsToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections = CreatePostDetailsToListSettings(mode, list, listName, cardID)

    /**
     * These entries return whatever MainDirections builds, unchanged, so the same global actions
     * can be created from this screen's directions class.
     */
    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false here and is always passed to MainDirections explicitly, so any
     * default declared there is not used on this path.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
