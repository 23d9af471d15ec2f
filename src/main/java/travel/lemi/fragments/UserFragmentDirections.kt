/*
 * Builds the navigation actions that lead away from the user screen, each pairing a destination
 * action id with a Bundle of arguments. The companion's factory functions take typed parameters,
 * many with defaults, and wrap them in small private data classes that implement NavDirections, so
 * callers only ever see that interface. When the arguments are read, each class's getter fills a
 * new Bundle under fixed string keys and picks putParcelable or putSerializable for model objects
 * by checking the declared class. The global* functions add no action of their own and pass the
 * call on to MainDirections.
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
import travel.lemi.models.SettingsType
import travel.lemi.models.User

/**
 * The private constructor means no outside code can instantiate this class, so the companion's
 * functions are the only way in.
 */
class UserFragmentDirections private constructor() {
  companion object {
    /**
     * The defaults match those of UserToList. For example, userToList("abc", null) gives a Bundle
     * with list_id "abc", scroll_to_card, cityId and countryId set to null, and
     * will_scroll_to_first and isProfile set to false.
     */
    fun userToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = UserToList(listId, scrollToCard, willScrollToFirst, cityId, countryId, isProfile)

    /**
     * Followers and following put the same keys (userId, username), so only the action id tells
     * the two apart.
     */
    fun userToFollowers(userId: String, username: String?): NavDirections =
        UserToFollowers(userId, username)

    /**
     * Nothing is checked here: if SettingsType is neither Parcelable nor Serializable, the failure
     * happens later, when the direction's arguments are read.
     */
    fun userToSettings(type: SettingsType): NavDirections = UserToSettings(type)

    fun userToBookmarks(isMine: Boolean = false): NavDirections = UserToBookmarks(isMine)

    fun userToFollowing(userId: String, username: String?): NavDirections =
        UserToFollowing(userId, username)

    /**
     * The three vanity functions all put userid (lowercase, unlike userId for followers) and
     * username, and differ only in the action id of the class they build.
     */
    fun userToCityVanity(userid: String, username: String?): NavDirections =
        UserToCityVanity(userid, username)

    fun userToCountryVanity(userid: String, username: String?): NavDirections =
        UserToCountryVanity(userid, username)

    fun userToPlaceVanity(userid: String, username: String?): NavDirections =
        UserToPlaceVanity(userid, username)

    fun userToWebNative(url: String): NavDirections = UserToWebNative(url)

    fun userToUser(username: String): NavDirections = UserToUser(username)

    fun userToProfile(isUniversalPersonal: Boolean): NavDirections =
        UserToProfile(isUniversalPersonal)

    fun userToTranslationImprovement(originalText: String, autoTranslatedText: String):
        NavDirections = UserToTranslationImprovement(originalText, autoTranslatedText)

    /**
     * A null purchaseId is still written, as a key with a null value, and gemtoggle defaults to
     * false.
     */
    fun userToCoupon(
      id: String,
      purchaseId: String?,
      gemtoggle: Boolean = false
    ): NavDirections = UserToCoupon(id, purchaseId, gemtoggle)

    /**
     * Both flags default to true here, whereas most flags in this class default to false.
     */
    fun userToTutorialListsName(
      isFromProfile: Boolean = true,
      isFromList: Boolean = true,
      card: Card? = null
    ): NavDirections = UserToTutorialListsName(isFromProfile, isFromList, card)

    /**
     * isEditList is the only flag here that defaults to true. All nine values are written to the
     * Bundle even when they are left at their defaults.
     */
    fun userToCreatePostDetails(
      id: String? = null,
      postGenre: String? = null,
      card: Card? = null,
      isEditList: Boolean = true,
      list: LemiList? = null,
      isEditPost: Boolean = false,
      isPublished: Boolean = false,
      navigateUp: Boolean = false,
      isAddNew: Boolean = false
    ): NavDirections = UserToCreatePostDetails(id, postGenre,
        card, isEditList, list, isEditPost, isPublished, navigateUp, isAddNew)

    /**
     * Only mode is required. The list, name and card id may each be null and are then stored as
     * null entries.
     */
    fun userToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections = UserToListSettings(mode, list, listName, cardID)

    fun userToQrCode(isSeeMyQRMode: Boolean = false): NavDirections = UserToQrCode(isSeeMyQRMode)

    fun userToAllLists(user: User? = null): NavDirections = UserToAllLists(user)

    /**
     * Every parameter is optional, so userToPost() gives a Bundle with null post, card and list
     * entries and three false flags.
     */
    fun userToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = UserToPost(post, card, list, hasAddButton, cameFromMap,
        isCustomCard)

    /**
     * cardid has no default but may be null, while remarkid defaults to null.
     */
    fun userToComments(
      title: String,
      listid: String,
      cardid: String?,
      remarkid: String? = null
    ): NavDirections = UserToComments(title, listid, cardid, remarkid)

    fun userToReadMoreStory(user: User? = null): NavDirections = UserToReadMoreStory(user)

    fun userToMapView(card: Card): NavDirections = UserToMapView(card)

    fun userToProductDetails(id: String?): NavDirections = UserToProductDetails(id)

    /**
     * isMe has no default, so callers must always state it, while user may be left out.
     */
    fun userToAllProductsFragment(isMe: Boolean, user: User? = null): NavDirections =
        UserToAllProductsFragment(isMe, user)

    /**
     * These functions return whatever MainDirections builds, so their action ids and argument keys
     * are set there, not in this class.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections =
        MainDirections.globalWeb(url)

    /**
     * The name is kept exactly as MainDirections spells it, so that the call resolves.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }

  /**
   * Because this is a data class, equals and hashCode come from all six constructor values, so two
   * directions built from the same values compare equal.
   */
  private data class UserToList(
     val listId: String,
     val scrollToCard: String?,
     val willScrollToFirst: Boolean = false,
     val cityId: String? = null,
     val countryId: String? = null,
     val isProfile: Boolean = false
  ) : NavDirections {
    /**
     * The action id is fixed for each class and does not depend on any argument value.
     */
    override val actionId: Int = R.id.userToList

    /**
     * This is a getter rather than a stored value: each read builds a new Bundle from the current
     * fields, so changes to one returned Bundle do not show up in the next.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      // The keys mix snake_case and camelCase, and these exact strings are what the destination
      // finds in its arguments.
      result.putString("list_id", this.listId)
      result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
      // putString accepts null, so a null cityId or countryId is still stored as a key with a null
      // value rather than left out.
      result.putString("cityId", this.cityId)
      result.putString("countryId", this.countryId)
      result.putString("scroll_to_card", this.scrollToCard)
      result.putBoolean("isProfile", this.isProfile)
      return result
    }
  }

  private data class UserToFollowers(
     val userId: String,
     val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.userToFollowers

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("userId", this.userId)
      result.putString("username", this.username)
      return result
    }
  }

  private data class UserToSettings(
    val type: SettingsType
  ) : NavDirections {
    override val actionId: Int = R.id.userToSettings

    override val arguments: Bundle get() {
      val result = Bundle()
      // The check runs on the declared class, not the instance, so the same branch is taken on
      // every call. Parcelable is tried first. An enum that is not Parcelable falls to the
      // Serializable branch, because Java enums implement Serializable.
      if (Parcelable::class.java.isAssignableFrom(SettingsType::class.java)) {
        result.putParcelable("type", this.type as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(SettingsType::class.java)) {
        result.putSerializable("type", this.type as Serializable)
      } else {
        // The type is required, so one that fits neither form makes reading the arguments throw
        // instead of quietly leaving out the key.
        throw UnsupportedOperationException(SettingsType::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class UserToBookmarks(
    val isMine: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.userToBookmarks

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isMine", this.isMine)
      return result
    }
  }

  private data class UserToFollowing(
    val userId: String,
    val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.userToFollowing

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("userId", this.userId)
      result.putString("username", this.username)
      return result
    }
  }

  private data class UserToCityVanity(
    val userid: String,
    val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.userToCityVanity

    override val arguments: Bundle get() {
      val result = Bundle()
      // This key is lowercase userid, and the receiving side sees it under that exact spelling.
      result.putString("userid", this.userid)
      result.putString("username", this.username)
      return result
    }
  }

  private data class UserToCountryVanity(
    val userid: String,
    val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.userToCountryVanity

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("userid", this.userid)
      result.putString("username", this.username)
      return result
    }
  }

  private data class UserToPlaceVanity(
    val userid: String,
    val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.userToPlaceVanity

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("userid", this.userid)
      result.putString("username", this.username)
      return result
    }
  }

  private data class UserToWebNative(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.userToWebNative

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("url", this.url)
      return result
    }
  }

  private data class UserToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.userToUser

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("username", this.username)
      return result
    }
  }

  private data class UserToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.userToProfile

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
      return result
    }
  }

  private data class UserToTranslationImprovement(
    val originalText: String,
    val autoTranslatedText: String
  ) : NavDirections {
    override val actionId: Int = R.id.userToTranslationImprovement

    override val arguments: Bundle get() {
      val result = Bundle()
      // The keys are snake_case even though the properties are camelCase.
      result.putString("original_text", this.originalText)
      result.putString("auto_translated_text", this.autoTranslatedText)
      return result
    }
  }

  private data class UserToCoupon(
    val id: String,
    val purchaseId: String?,
    val gemtoggle: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.userToCoupon

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("purchaseId", this.purchaseId)
      // gemtoggle is always written, as false unless the caller set it.
      result.putBoolean("gemtoggle", this.gemtoggle)
      return result
    }
  }

  private data class UserToTutorialListsName(
    val isFromProfile: Boolean = true,
    val isFromList: Boolean = true,
    val card: Card? = null
  ) : NavDirections {
    override val actionId: Int = R.id.userToTutorialListsName

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isFromProfile", this.isFromProfile)
      result.putBoolean("isFromList", this.isFromList)
      // The card is optional. The nullable cast lets a null card through as a null entry, and if
      // Card implements neither interface, no card key is written and no exception is raised.
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable?)
      }
      return result
    }
  }

  private data class UserToCreatePostDetails(
    val id: String? = null,
    val postGenre: String? = null,
    val card: Card? = null,
    val isEditList: Boolean = true,
    val list: LemiList? = null,
    val isEditPost: Boolean = false,
    val isPublished: Boolean = false,
    val navigateUp: Boolean = false,
    val isAddNew: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.userToCreatePostDetails

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("postGenre", this.postGenre)
      // The card and the list are each checked on their own, so one can go in as Parcelable and
      // the other as Serializable.
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable?)
      }
      result.putBoolean("isEditList", this.isEditList)
      // Like the card, the list is skipped without error if LemiList fits neither form, and a null
      // list is stored as a null entry.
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
  }

  private data class UserToListSettings(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.userToListSettings

    override val arguments: Bundle get() {
      val result = Bundle()
      // mode is required, so it throws when neither form fits, while the optional list below is
      // simply left out in that case.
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
      // listName and cardID are written even when null, so the destination always receives both
      // keys.
      result.putString("listName", this.listName)
      result.putString("cardID", this.cardID)
      return result
    }
  }

  private data class UserToQrCode(
    val isSeeMyQRMode: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.userToQrCode

    override val arguments: Bundle get() {
      val result = Bundle()
      // isSeeMyQRMode is always present and false unless the caller set it.
      result.putBoolean("isSeeMyQRMode", this.isSeeMyQRMode)
      return result
    }
  }

  private data class UserToAllLists(
    val user: User? = null
  ) : NavDirections {
    override val actionId: Int = R.id.userToAllLists

    override val arguments: Bundle get() {
      val result = Bundle()
      // The user is optional: a null user becomes a null entry, and an unsupported User class
      // leaves the key out without error.
      if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
        result.putParcelable("user", this.user as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
        result.putSerializable("user", this.user as Serializable?)
      }
      return result
    }
  }

  private data class UserToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.userToPost

    override val arguments: Bundle get() {
      val result = Bundle()
      // Post, Card and LemiList are each checked separately. Each key is written or skipped on its
      // own, and one unsupported type does not stop the others.
      if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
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
      // The three flags are always written after the model objects, whatever happened to those.
      result.putBoolean("hasAddButton", this.hasAddButton)
      result.putBoolean("cameFromMap", this.cameFromMap)
      result.putBoolean("isCustomCard", this.isCustomCard)
      return result
    }
  }

  private data class UserToComments(
    val title: String,
    val listid: String,
    val cardid: String?,
    val remarkid: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.userToComments

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("title", this.title)
      result.putString("listid", this.listid)
      // cardid and remarkid may be null and are then stored as null entries under their keys.
      result.putString("cardid", this.cardid)
      result.putString("remarkid", this.remarkid)
      return result
    }
  }

  private data class UserToReadMoreStory(
    val user: User? = null
  ) : NavDirections {
    override val actionId: Int = R.id.userToReadMoreStory

    override val arguments: Bundle get() {
      val result = Bundle()
      // This follows the same optional pattern as UserToAllLists, under the key user.
      if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
        result.putParcelable("user", this.user as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
        result.putSerializable("user", this.user as Serializable?)
      }
      return result
    }
  }

  private data class UserToMapView(
    val card: Card
  ) : NavDirections {
    override val actionId: Int = R.id.userToMapView

    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        // The card is non-null here, so the cast has no question mark, and an unsupported Card
        // class throws instead of being skipped.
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

  private data class UserToProductDetails(
    val id: String?
  ) : NavDirections {
    override val actionId: Int = R.id.userToProductDetails

    override val arguments: Bundle get() {
      val result = Bundle()
      // A null id is stored as a null entry, so the key is always present.
      result.putString("id", this.id)
      return result
    }
  }

  private data class UserToAllProductsFragment(
    val isMe: Boolean,
    val user: User? = null
  ) : NavDirections {
    override val actionId: Int = R.id.userToAllProductsFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
        result.putParcelable("user", this.user as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
        result.putSerializable("user", this.user as Serializable?)
      }
      // Putting isMe after the user makes no difference, because a Bundle is keyed by name and not
      // by order.
      result.putBoolean("isMe", this.isMe)
      return result
    }
  }
}
