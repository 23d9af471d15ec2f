/*
 * Turns navigation requests from the list screen into NavDirections objects, each pairing one
 * action id with a Bundle of named arguments. Callers use only the companion factories; each
 * returns an instance of a private data class, or a shared object from MainDirections. Each data
 * class builds a new Bundle every time its arguments are read. The key strings written here must
 * match the names the destination reads. Model objects go in as Parcelable or Serializable,
 * depending on which interface their class implements.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Post

/**
 * The private constructor means nothing creates this class; all access goes through the companion
 * object.
 */
class ListFragmentDirections private constructor() {
  /**
   * Carries one non-null username, stored under the key "username".
   */
  private data class ListToUser(
    public val username: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToUser

    /**
     * The getter builds a new Bundle on every read, so changing the Bundle a caller gets back does
     * not affect later reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("username", this.username)
        return result
      }
  }

  /**
   * The lowercase "p" in the name matches the action id R.id.listToprofile, and the companion
   * factory uses the same spelling.
   */
  private data class ListToprofile(
    public val isUniversalPersonal: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToprofile

    /**
     * Always writes the boolean, even when false, so the receiver can tell an explicit false apart
     * from a missing key.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
        return result
      }
  }

  /**
   * Every field has a default, so listToPost() with no arguments gives a Bundle with null post,
   * card and list and three false flags.
   */
  private data class ListToPost(
    public val post: Post? = null,
    public val card: Card? = null,
    public val list: LemiList? = null,
    public val hasAddButton: Boolean = false,
    public val cameFromMap: Boolean = false,
    public val isCustomCard: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToPost

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The interface check runs on the declared class, not on the value. A null post therefore
        // passes through the nullable cast and is stored as a null entry under "post".
        if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
          result.putParcelable("post", this.post as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
          result.putSerializable("post", this.post as Serializable?)
        }
        // If Card implemented neither Parcelable nor Serializable, both branches would be skipped
        // and "card" would not be written at all. Non-null fields elsewhere in this class throw in
        // that case instead.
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
        // The three flags are written last, always with their current values.
        result.putBoolean("hasAddButton", this.hasAddButton)
        result.putBoolean("cameFromMap", this.cameFromMap)
        result.putBoolean("isCustomCard", this.isCustomCard)
        return result
      }
  }

  /**
   * Keys mix snake_case ("list_id", "will_scroll_to_first", "scroll_to_card") with camelCase
   * ("cityId", "countryId", "isProfile"). A receiver has to use these exact strings.
   */
  private data class ListToSelf(
    public val listId: String,
    public val scrollToCard: String?,
    public val willScrollToFirst: Boolean = false,
    public val cityId: String? = null,
    public val countryId: String? = null,
    public val isProfile: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToSelf

    /**
     * Example: listToSelf("abc", null) gives list_id="abc", will_scroll_to_first=false,
     * isProfile=false, and explicit null entries for cityId, countryId and scroll_to_card.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("list_id", this.listId)
        result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
        result.putString("cityId", this.cityId)
        result.putString("countryId", this.countryId)
        // scrollToCard has no default, so callers must pass it, even if only as null. It is
        // written after the city and country ids, but the order of writes does not affect how the
        // Bundle is read.
        result.putString("scroll_to_card", this.scrollToCard)
        result.putBoolean("isProfile", this.isProfile)
        return result
      }
  }

  /**
   * Fields, defaults and Bundle keys are the same as in ListToSelf. The two classes differ only in
   * the action id they report.
   */
  private data class ListToSelfAndPop(
    public val listId: String,
    public val scrollToCard: String?,
    public val willScrollToFirst: Boolean = false,
    public val cityId: String? = null,
    public val countryId: String? = null,
    public val isProfile: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToSelfAndPop

    public override val arguments: Bundle
      get() {
        val result = Bundle()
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
   * mode is the only required field. list, listName and cardID default to null and are written as
   * null entries when not given.
   */
  private data class ListsToListSettings(
    public val mode: ListSettingsMode,
    public val list: LemiList? = null,
    public val listName: String? = null,
    public val cardID: String? = null,
  ) : NavDirections {
    public override val actionId: Int = R.id.listsToListSettings

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Because mode is non-null, the non-null casts are used. If ListSettingsMode implemented
        // neither interface, reading arguments would throw UnsupportedOperationException instead
        // of skipping the key.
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
        // listName and cardID are plain strings and are always written, null or not.
        result.putString("listName", this.listName)
        result.putString("cardID", this.cardID)
        return result
      }
  }

  /**
   * Requires a non-null list. Reading arguments throws if LemiList is neither Parcelable nor
   * Serializable.
   */
  private data class ListToAddToList(
    public val list: LemiList,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToAddToList

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable)
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * showThanksDialog defaults to false, so listToFeed() and listToFeed(false) give equal objects
   * and the same Bundle contents.
   */
  private data class ListToFeed(
    public val showThanksDialog: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToFeed

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("showThanksDialog", this.showThanksDialog)
        return result
      }
  }

  /**
   * Builds the same single "list" entry as ListToAddToList and ListToCollaborators, with the same
   * throw rule. Only the action id differs.
   */
  private data class ListToEditListIntro(
    public val list: LemiList,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToEditListIntro

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable)
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Passes the query string through unchanged under "query".
   */
  private data class ListToUnsplash(
    public val query: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToUnsplash

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("query", this.query)
        return result
      }
  }

  /**
   * Both list and meta are required, and each is checked on its own. The list check runs first, so
   * a LemiList failure throws before ListMeta is examined.
   */
  private data class ListToListMap(
    public val list: LemiList,
    public val meta: ListMeta,
    public val cardId: String?,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToListMap

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable)
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(ListMeta::class.java)) {
          result.putParcelable("meta", this.meta as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ListMeta::class.java)) {
          result.putSerializable("meta", this.meta as Serializable)
        } else {
          throw UnsupportedOperationException(ListMeta::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // cardId has no default, so callers must pass it, but null is allowed and is stored as a
        // null entry.
        result.putString("cardId", this.cardId)
        return result
      }
  }

  /**
   * Key spellings follow the field names exactly ("listid", "cardid", "remarkid", all lowercase).
   * Only remarkid has a default.
   */
  private data class ListToComments(
    public val title: String,
    public val listid: String,
    public val cardid: String?,
    public val remarkid: String? = null,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToComments

    public override val arguments: Bundle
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
   * Unlike most flags in this class, both booleans default to true. listsToTutorialListsName()
   * therefore writes true for isFromProfile and isFromList and a null card.
   */
  private data class ListsToTutorialListsName(
    public val isFromProfile: Boolean = true,
    public val isFromList: Boolean = true,
    public val card: Card? = null,
  ) : NavDirections {
    public override val actionId: Int = R.id.listsToTutorialListsName

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isFromProfile", this.isFromProfile)
        result.putBoolean("isFromList", this.isFromList)
        // card is nullable, so if Card matches neither interface the key is skipped rather than
        // causing a throw.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable?)
        }
        return result
      }
  }

  /**
   * Same required-list pattern as ListToAddToList, with its own action id.
   */
  private data class ListToCollaborators(
    public val list: LemiList,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToCollaborators

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable)
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * The url is stored without any check. An empty or malformed string reaches the destination as
   * it is.
   */
  private data class ListToDeal(
    public val url: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToDeal

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  /**
   * Identical in shape to ListToDeal and ListToWeb: one "url" key, told apart only by action id.
   */
  private data class ListToBooking(
    public val url: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToBooking

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  /**
   * Third of the single-url directions. It is separate from globalWeb, which builds its directions
   * through MainDirections.
   */
  private data class ListToWeb(
    public val url: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToWeb

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  /**
   * Field names are camelCase but the Bundle keys are snake_case: "original_text" and
   * "auto_translated_text".
   */
  private data class ListToTranslationImprovement(
    public val originalText: String,
    public val autoTranslatedText: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToTranslationImprovement

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("original_text", this.originalText)
        result.putString("auto_translated_text", this.autoTranslatedText)
        return result
      }
  }

  /**
   * The list is optional. With the default null, a null entry under "list" is written when
   * LemiList passes one of the interface checks.
   */
  private data class ListToReorder(
    public val list: LemiList? = null,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToReorder

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }
        return result
      }
  }

  /**
   * postGenre, list and isAddNew are all optional. The defaults give a null genre, null list and
   * isAddNew=false.
   */
  private data class ListToSelectPlace(
    public val postGenre: String? = null,
    public val list: LemiList? = null,
    public val isAddNew: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToSelectPlace

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("postGenre", this.postGenre)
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
   * Has the most fields of any class here, all with defaults. isEditList is the only flag that
   * defaults to true.
   */
  private data class ListToCreatePostDetails(
    public val id: String? = null,
    public val postGenre: String? = null,
    public val card: Card? = null,
    public val isEditList: Boolean = true,
    public val list: LemiList? = null,
    public val isEditPost: Boolean = false,
    public val isPublished: Boolean = false,
    public val navigateUp: Boolean = false,
    public val isAddNew: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.listToCreatePostDetails

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // id and postGenre are written even when null, so the destination sees the keys with null
        // values.
        result.putString("id", this.id)
        result.putString("postGenre", this.postGenre)
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable?)
        }
        // isEditList is written between card and list. The key, not the order, is what the
        // receiver reads.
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
  }

  /**
   * Factory functions with the same defaults as the matching data classes. Their return type is
   * NavDirections, so the private classes never reach callers.
   */
  public companion object {
    public fun listToUser(username: String): NavDirections = ListToUser(username)

    public fun listToprofile(isUniversalPersonal: Boolean): NavDirections =
        ListToprofile(isUniversalPersonal)

    public fun listToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false,
    ): NavDirections = ListToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    /**
     * Parameter order matches the ListToSelf constructor, so positional arguments map one to one.
     */
    public fun listToSelf(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false,
    ): NavDirections = ListToSelf(listId, scrollToCard, willScrollToFirst, cityId, countryId,
        isProfile)

    /**
     * Same signature as listToSelf. Choosing between them only changes the action id sent to the
     * navigation controller.
     */
    public fun listToSelfAndPop(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false,
    ): NavDirections = ListToSelfAndPop(listId, scrollToCard, willScrollToFirst, cityId, countryId,
        isProfile)

    public fun listsToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null,
    ): NavDirections = ListsToListSettings(mode, list, listName, cardID)

    /**
     * Calling this with a list whose class matches neither interface does not throw here. The
     * throw happens later, when arguments is read.
     */
    public fun listToAddToList(list: LemiList): NavDirections = ListToAddToList(list)

    public fun listToFeed(showThanksDialog: Boolean = false): NavDirections =
        ListToFeed(showThanksDialog)

    public fun listToEditListIntro(list: LemiList): NavDirections = ListToEditListIntro(list)

    public fun listToUnsplash(query: String): NavDirections = ListToUnsplash(query)

    public fun listToListMap(
      list: LemiList,
      meta: ListMeta,
      cardId: String?,
    ): NavDirections = ListToListMap(list, meta, cardId)

    public fun listToComments(
      title: String,
      listid: String,
      cardid: String?,
      remarkid: String? = null,
    ): NavDirections = ListToComments(title, listid, cardid, remarkid)

    public fun listsToTutorialListsName(
      isFromProfile: Boolean = true,
      isFromList: Boolean = true,
      card: Card? = null,
    ): NavDirections = ListsToTutorialListsName(isFromProfile, isFromList, card)

    public fun listToCollaborators(list: LemiList): NavDirections = ListToCollaborators(list)

    public fun listToDeal(url: String): NavDirections = ListToDeal(url)

    public fun listToBooking(url: String): NavDirections = ListToBooking(url)

    public fun listToWeb(url: String): NavDirections = ListToWeb(url)

    public fun listToTranslationImprovement(originalText: String, autoTranslatedText: String):
        NavDirections = ListToTranslationImprovement(originalText, autoTranslatedText)

    public fun listToReorder(list: LemiList? = null): NavDirections = ListToReorder(list)

    /**
     * ActionOnlyNavDirections carries only the action id. Its arguments Bundle is empty.
     */
    public fun listToHome(): NavDirections = ActionOnlyNavDirections(R.id.listToHome)

    public fun listToSelectPlace(
      postGenre: String? = null,
      list: LemiList? = null,
      isAddNew: Boolean = false,
    ): NavDirections = ListToSelectPlace(postGenre, list, isAddNew)

    /**
     * Arguments are passed by position, so the order here has to stay in step with the
     * ListToCreatePostDetails constructor.
     */
    public fun listToCreatePostDetails(
      id: String? = null,
      postGenre: String? = null,
      card: Card? = null,
      isEditList: Boolean = true,
      list: LemiList? = null,
      isEditPost: Boolean = false,
      isPublished: Boolean = false,
      navigateUp: Boolean = false,
      isAddNew: Boolean = false,
    ): NavDirections = ListToCreatePostDetails(id, postGenre, card, isEditList, list, isEditPost,
        isPublished, navigateUp, isAddNew)

    /**
     * Global actions are delegated to MainDirections, so their ids and arguments are defined
     * there, not in this class.
     */
    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    /**
     * width and height are passed through unchanged, with no range check here.
     */
    public fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * The misspelled name is kept as it stands because it must match the MainDirections member it
     * calls. fromProfile defaults to false.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
