/*
 * Builds the navigation actions that lead away from the notifications screen, each as a
 * `NavDirections` value pairing a destination action id with a `Bundle` of arguments. Callers use
 * only the companion factory functions, which wrap their parameters in private data classes and
 * expose them through the `NavDirections` interface. Every data class builds a fresh `Bundle` each
 * time `arguments` is read, writing each field under a fixed string key that the receiving
 * destination must read back by the same name. The `global*` factories do not build bundles here;
 * they forward to `MainDirections`.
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
 * The private constructor means no instance is ever created; all access goes through the companion
 * object.
 */
class NotificationsFragmentDirections private constructor() {
  /**
   * `scrollToCard` has no default, so callers must pass it explicitly, even as null.
   */
  private data class NotificationsToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToList

    override val arguments: Bundle
      get() {
        // Every field is written, so nullable strings are stored as null entries rather than left
        // out. For example, `notificationsToList("abc", null)` yields six entries: list_id "abc",
        // will_scroll_to_first false, cityId null, countryId null, scroll_to_card null and
        // isProfile false.
        val result = Bundle()
        // Key spellings mix styles ("list_id" and "cityId") and must be kept exactly as written,
        // since the destination looks arguments up by these strings.
        result.putString("list_id", this.listId)
        result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
        result.putString("cityId", this.cityId)
        result.putString("countryId", this.countryId)
        result.putString("scroll_to_card", this.scrollToCard)
        result.putBoolean("isProfile", this.isProfile)
        return result
      }
  }

  private data class NotificationsToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToUser

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("username", this.username)
        return result
      }
  }

  /**
   * Every field has a default, so `notificationsToPost()` with no arguments is valid and yields
   * null model entries plus three false flags.
   */
  private data class NotificationsToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToPost

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Whether `Post` implements `Parcelable` or `Serializable` is checked by reflection on
        // every read of `arguments`, with `Parcelable` tried first. If `Post` implements neither,
        // no "post" entry is written at all, and no error is raised.
        if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
          // The nullable cast lets a null `post` pass through and be stored as a null value under
          // the key.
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

  /**
   * These keys are all lower case ("listid", "cardid", "remarkid"), unlike the camel-case field
   * names in the other actions.
   */
  private data class NotificationsToComments(
    val title: String,
    val listid: String,
    val cardid: String?,
    val remarkid: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToComments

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

  private data class NotificationsToWeb(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToWeb

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  /**
   * With the default, `notificationsToWallet()` produces a bundle holding only tabPosition = 0.
   */
  private data class NotificationsToWallet(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToWallet

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("tabPosition", this.tabPosition)
        return result
      }
  }

  private data class NotificationsToInvitation(
    val location: String
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToInvitation

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("location", this.location)
        return result
      }
  }

  private data class NotificationsToSearch(
    val openTab: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToSearch

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("openTab", this.openTab)
        return result
      }
  }

  private data class NotificationsToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToProfile

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
        return result
      }
  }

  /**
   * `mode` is the only non-nullable model field in this file, so it is stored with a non-null
   * cast.
   */
  private data class NotificationsToListSettings(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToListSettings

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // `ListSettingsMode` goes through the same reflective choice as the other models, but
        // unlike them it has an else branch that fails.
        if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putParcelable("mode",
              this.mode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putSerializable("mode", this.mode as Serializable)
        } else {
          // The exception is thrown when `arguments` is read, not when the factory is called, so
          // building the directions succeeds even when serialising them would fail.
          throw UnsupportedOperationException(ListSettingsMode::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }

        // `list` and `listName` are written independently; nothing here requires that only one of
        // them be set.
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

  private data class NotificationsToSelectPlace(
    val postGenre: String? = null,
    val list: LemiList? = null,
    val isAddNew: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToSelectPlace

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("postGenre", this.postGenre)
        // `LemiList` is handled the same way as in the post and list-settings actions. If it is
        // neither `Parcelable` nor `Serializable`, the "list" key is silently omitted.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }

        result.putBoolean("isAddNew", this.isAddNew)
        return result
      }
  }

  /**
   * Both flags default to true, unlike the other booleans in this file, which default to false.
   */
  private data class NotificationsToTutorialListsName(
    val isFromProfile: Boolean = true,
    val isFromList: Boolean = true,
    val card: Card? = null
  ) : NavDirections {
    override val actionId: Int = R.id.notificationsToTutorialListsName

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isFromProfile", this.isFromProfile)
        result.putBoolean("isFromList", this.isFromList)
        // `card` is written last, after the two booleans. Bundle order does not matter to readers,
        // which look entries up by key.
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
     * Each factory returns the `NavDirections` interface rather than the private class. Because
     * the classes are data classes, two calls with equal arguments give directions that compare
     * equal.
     */
    fun notificationsToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = NotificationsToList(listId, scrollToCard, willScrollToFirst, cityId,
        countryId, isProfile)

    /**
     * `username` is required and non-null, so the bundle always holds a non-null "username"
     * string.
     */
    fun notificationsToUser(username: String): NavDirections = NotificationsToUser(username)

    fun notificationsToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = NotificationsToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    fun notificationsToComments(
      title: String,
      listid: String,
      cardid: String?,
      remarkid: String? = null
    ): NavDirections = NotificationsToComments(title, listid, cardid, remarkid)

    fun notificationsToWeb(url: String): NavDirections = NotificationsToWeb(url)

    /**
     * The default of 0 here mirrors the default on `NotificationsToWallet`, so omitting the
     * argument at either level gives the same bundle.
     */
    fun notificationsToWallet(tabPosition: Int = 0): NavDirections =
        NotificationsToWallet(tabPosition)

    fun notificationsToInvitation(location: String): NavDirections =
        NotificationsToInvitation(location)

    fun notificationsToSearch(openTab: String? = null): NavDirections =
        NotificationsToSearch(openTab)

    /**
     * There is no default for `isUniversalPersonal`, so callers must decide it explicitly.
     */
    fun notificationsToProfile(isUniversalPersonal: Boolean): NavDirections =
        NotificationsToProfile(isUniversalPersonal)

    /**
     * Default arguments are repeated on the factory so that Kotlin callers can omit them. The data
     * class defaults only apply when it is constructed directly, which happens only inside this
     * class.
     */
    fun notificationsToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections = NotificationsToListSettings(mode, list, listName, cardID)

    fun notificationsToSelectPlace(
      postGenre: String? = null,
      list: LemiList? = null,
      isAddNew: Boolean = false
    ): NavDirections = NotificationsToSelectPlace(postGenre, list, isAddNew)

    fun notificationsToTutorialListsName(
      isFromProfile: Boolean = true,
      isFromList: Boolean = true,
      card: Card? = null
    ): NavDirections = NotificationsToTutorialListsName(isFromProfile, isFromList, card)

    /**
     * The global actions pass their parameters through to `MainDirections` unchanged, and return
     * whatever directions it builds.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * The default `fromProfile = false` is applied here before forwarding, so `MainDirections`
     * receives an explicit value.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
