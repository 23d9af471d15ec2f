/*
 * Builds the navigation actions that leave the lists screen. Each private data class pairs one
 * fixed action ID with a Bundle of its arguments, and that Bundle is rebuilt from the constructor
 * values every time `arguments` is read. The companion functions are the only way to get these
 * objects, because the classes are private and the outer constructor is private too. They return
 * plain NavDirections, so callers never see the concrete types. The global actions at the end
 * forward to MainDirections unchanged. Being data classes, two actions with equal values compare
 * equal.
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
import travel.lemi.models.Post

/**
 * The private constructor blocks instantiation, so all use goes through the companion object.
 */
class ListsFragmentDirections private constructor() {
  /**
   * scrollToCard has no default even though it is nullable, so callers must always pass it, even
   * when they pass null.
   */
  private data class ListsToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.listsToList

    override val arguments: Bundle
      get() {
        // A new Bundle is built on each read, so changing one returned Bundle does not affect
        // later reads or other callers.
        val result = Bundle()
        // Keys are string literals that the destination must look up exactly, and the naming style
        // varies between keys ("list_id" next to "cityId"). Renaming a key here without changing
        // the receiving side loses that value.
        result.putString("list_id", this.listId)
        result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
        // A null cityId is still written, so the key is present with a null value rather than
        // missing.
        result.putString("cityId", this.cityId)
        result.putString("countryId", this.countryId)
        result.putString("scroll_to_card", this.scrollToCard)
        result.putBoolean("isProfile", this.isProfile)
        return result
      }
  }

  private data class ListsToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.listsToUser

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("username", this.username)
        return result
      }
  }

  private data class ListsToCitySearch(
    val location: String,
    val filterCities: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.listsToCitySearch

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("location", this.location)
        result.putBoolean("filterCities", this.filterCities)
        return result
      }
  }

  /**
   * The property names are all lower case, and each key string matches its property name character
   * for character.
   */
  private data class ListsToComments(
    val title: String,
    val listid: String,
    val cardid: String?,
    val remarkid: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.listsToComments

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("title", this.title)
        result.putString("listid", this.listid)
        result.putString("cardid", this.cardid)
        result.putString("remarkid", this.remarkid)
        return result
      }
  }

  /**
   * Every parameter is optional, so listsToPost() with no arguments is valid and yields null
   * objects plus three false flags.
   */
  private data class ListsToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.listsToPost

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The reflection check decides how Post is stored. If it is Parcelable it goes in through
        // putParcelable, otherwise if it is Serializable it goes in through putSerializable. If it
        // is neither, nothing is written under "post" and no error is raised.
        if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
          // The cast is to Parcelable? so that a null post is accepted and stored as a null entry.
          result.putParcelable("post", this.post as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
          result.putSerializable("post", this.post as Serializable?)
        }
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable?)
        }
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }
        result.putBoolean("hasAddButton", this.hasAddButton)
        result.putBoolean("cameFromMap", this.cameFromMap)
        result.putBoolean("isCustomCard", this.isCustomCard)
        return result
      }
  }

  private data class ListsToSearch(
    val openTab: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.listsToSearch

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("openTab", this.openTab)
        return result
      }
  }

  /**
   * The list argument here uses the same Parcelable-then-Serializable choice as ListsToPost.
   */
  private data class ListsToSelectPlace(
    val postGenre: String? = null,
    val list: LemiList? = null,
    val isAddNew: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.listsToSelectPlace

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("postGenre", this.postGenre)
        // If LemiList is neither Parcelable nor Serializable, the "list" key is left out, while
        // "postGenre" and "isAddNew" are still written.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }
        result.putBoolean("isAddNew", this.isAddNew)
        return result
      }
  }

  private data class ListsToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.listsToProfile

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
        return result
      }
  }

  /**
   * mode is the only required argument, and unlike the object arguments elsewhere it has no silent
   * fallback.
   */
  private data class ListsToListSettings(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.listsToListSettings

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // mode is non-null, so the cast has no "?". A Kotlin enum implements java.io.Serializable,
        // so an enum ListSettingsMode would take the putSerializable branch.
        if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putParcelable("mode", this.mode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putSerializable("mode", this.mode as Serializable)
        } else {
          // The exception is thrown when `arguments` is read, not when the action is created. A
          // bad type therefore only fails at navigation time.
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
   * Both flags default to true, unlike the false defaults used by the other actions.
   */
  private data class ListsToTutorialListsName(
    val isFromProfile: Boolean = true,
    val isFromList: Boolean = true,
    val card: Card? = null
  ) : NavDirections {
    override val actionId: Int = R.id.listsToTutorialListsName

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isFromProfile", this.isFromProfile)
        result.putBoolean("isFromList", this.isFromList)
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable?)
        }
        return result
      }
  }

  companion object {
    /**
     * The defaults mirror the data class. For example, listsToList("abc", null) gives list_id
     * "abc", will_scroll_to_first false, isProfile false, and null entries for cityId, countryId
     * and scroll_to_card.
     */
    fun listsToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = ListsToList(listId, scrollToCard, willScrollToFirst, cityId, countryId, isProfile)

    fun listsToUser(username: String): NavDirections = ListsToUser(username)

    /**
     * filterCities defaults to false, so the Bundle always holds an explicit boolean for it.
     */
    fun listsToCitySearch(location: String, filterCities: Boolean = false):
        NavDirections = ListsToCitySearch(location, filterCities)

    fun listsToComments(
      title: String,
      listid: String,
      cardid: String?,
      remarkid: String? = null
    ): NavDirections = ListsToComments(title, listid, cardid, remarkid)

    fun listsToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = ListsToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    /**
     * With no argument, openTab is stored as a null string under "openTab".
     */
    fun listsToSearch(openTab: String? = null): NavDirections = ListsToSearch(openTab)

    fun listsToSelectPlace(
      postGenre: String? = null,
      list: LemiList? = null,
      isAddNew: Boolean = false
    ): NavDirections = ListsToSelectPlace(postGenre, list, isAddNew)

    /**
     * isUniversalPersonal has no default, so every caller must choose a value.
     */
    fun listsToProfile(isUniversalPersonal: Boolean): NavDirections =
        ListsToProfile(isUniversalPersonal)

    /**
     * With only a mode given, the Bundle holds mode plus null entries for listName and cardID. It
     * also holds a null entry for list when LemiList is Parcelable or Serializable.
     */
    fun listsToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections = ListsToListSettings(mode, list, listName, cardID)

    fun listsToTutorialListsName(
      isFromProfile: Boolean = true,
      isFromList: Boolean = true,
      card: Card? = null
    ): NavDirections = ListsToTutorialListsName(isFromProfile, isFromList, card)

    /**
     * The global actions forward to MainDirections. The action ID and arguments they carry are
     * whatever MainDirections defines, and they are offered here so code on this screen can reach
     * them through the same object.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    /**
     * width and height are passed through unchanged, and no range check happens here.
     */
    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false before being forwarded.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
