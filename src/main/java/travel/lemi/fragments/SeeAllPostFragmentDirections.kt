/*
 * Builds navigation requests that leave the see-all-post screen. Each private data class pairs one
 * action resource id with the values that action needs, and its arguments getter copies those
 * values into a new Bundle under fixed string keys. Callers never build these classes directly:
 * the companion's factory functions build them with the same defaults and return them typed only
 * as NavDirections. The global functions pass calls straight on to MainDirections. No state is
 * shared, and because the classes are data classes, two requests with equal values compare equal.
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

@Suppress("ClassName")
class SeeAllPostFragmentDirections private constructor() {
  /**
   * listId and scrollToCard have no defaults, so every caller must pass scrollToCard explicitly,
   * even when it is null.
   */
  private data class SeeAllPostToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    /**
     * Each class fixes one action id, so the destination depends only on which factory function
     * was called.
     */
    override val actionId: Int = R.id.seeAllPostToList

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        // A fresh Bundle is built on every read, so changing a returned Bundle has no effect on
        // later reads.
        val result = Bundle()
        // Key styles are mixed, for example "list_id" and "will_scroll_to_first" next to "cityId".
        // The receiving side must read these exact strings. Null strings are still put, so the key
        // is present with a null value.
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
   * Every argument is optional, and all six keys are written even when their values are null or
   * false.
   */
  private data class SeeAllPostToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToPost

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // The branch depends only on whether the Post class implements Parcelable or Serializable,
        // so each call takes the same branch. If Post implements neither, no "post" entry is
        // written at all.
        if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
          // Casting to the nullable Parcelable? type lets a null post through, so it is stored as
          // a null entry instead of throwing.
          result.putParcelable("post", this.post as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
          result.putSerializable("post", this.post as Serializable?)
        }
        // The same class-based choice is repeated for Card and then LemiList, each under its own
        // key.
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
        // Booleans are always written, so a reader never sees these keys missing, only false by
        // default.
        result.putBoolean("hasAddButton", this.hasAddButton)
        result.putBoolean("cameFromMap", this.cameFromMap)
        result.putBoolean("isCustomCard", this.isCustomCard)
        return result
      }
  }

  private data class SeeAllPostToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToUser

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putString("username", this.username)
        return result
      }
  }

  /**
   * The keys match the lowercase field names exactly, for example "listid" and "cardid".
   */
  private data class SeeAllPostToComments(
    val title: String,
    val listid: String,
    val cardid: String?,
    val remarkid: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToComments

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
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
   * mode is the only required value here; list, listName and cardID default to null.
   */
  private data class SeeAllPostToListSettings(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToListSettings

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // Because mode is non-null, the casts have no question mark. If ListSettingsMode is
        // neither Parcelable nor Serializable, reading arguments throws instead of skipping the
        // key. A Kotlin enum passes the Serializable branch through java.lang.Enum.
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
   * Both flags default to true, unlike the boolean defaults elsewhere in this class, which are
   * false.
   */
  private data class SeeAllPostToTutorialListsName(
    val isFromProfile: Boolean = true,
    val isFromList: Boolean = true,
    val card: Card? = null
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToTutorialListsName

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putBoolean("isFromProfile", this.isFromProfile)
        result.putBoolean("isFromList", this.isFromList)
        // card goes through the same Parcelable-then-Serializable check as in SeeAllPostToPost,
        // using the same "card" key.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable?)
        }
        return result
      }
  }

  /**
   * With no openTab, the "openTab" key is still written with a null value.
   */
  private data class SeeAllPostToSearch(
    val openTab: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToSearch

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putString("openTab", this.openTab)
        return result
      }
  }

  /**
   * isUniversalPersonal has no default, so callers must always choose it.
   */
  private data class SeeAllPostToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToProfile

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
        return result
      }
  }

  /**
   * The Deal, Booking and Web requests all store only a "url" key and differ only in their action
   * id. Because they are different types, they never compare equal, even with the same url.
   */
  private data class SeeAllPostToDeal(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToDeal

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  private data class SeeAllPostToBooking(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToBooking

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  private data class SeeAllPostToWeb(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToWeb

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  /**
   * Both texts are required and are stored under snake_case keys.
   */
  private data class SeeAllPostToTranslationImprovement(
    val originalText: String,
    val autoTranslatedText: String
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllPostToTranslationImprovement

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putString("original_text", this.originalText)
        result.putString("auto_translated_text", this.autoTranslatedText)
        return result
      }
  }

  /**
   * The factory functions return the private classes typed as NavDirections, so callers see only
   * actionId and arguments.
   */
  companion object {
    /**
     * These global functions add no logic of their own: the action id and arguments come entirely
     * from MainDirections.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    /**
     * width and height are passed through unchanged, with no range checks here.
     */
    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)

    /**
     * The defaults match SeeAllPostToList, so leaving an argument out here gives the same request
     * as leaving it out in the constructor.
     */
    fun seeAllPostToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = SeeAllPostToList(listId, scrollToCard, willScrollToFirst, cityId,
        countryId, isProfile)

    /**
     * Calling seeAllPostToPost() with no arguments gives a request whose three object keys hold
     * null and whose three flags are false.
     */
    fun seeAllPostToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = SeeAllPostToPost(post, card, list, hasAddButton, cameFromMap,
        isCustomCard)

    fun seeAllPostToUser(username: String): NavDirections = SeeAllPostToUser(username)

    /**
     * cardid must be passed even though it may be null, while remarkid can be left out.
     */
    fun seeAllPostToComments(
      title: String,
      listid: String,
      cardid: String?,
      remarkid: String? = null
    ): NavDirections = SeeAllPostToComments(title, listid, cardid, remarkid)

    /**
     * Building the request never throws. The Serializable check on mode runs only when arguments
     * is read.
     */
    fun seeAllPostToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections = SeeAllPostToListSettings(mode, list, listName, cardID)

    /**
     * seeAllPostToTutorialListsName() with no arguments sets both flags to true and card to null.
     */
    fun seeAllPostToTutorialListsName(
      isFromProfile: Boolean = true,
      isFromList: Boolean = true,
      card: Card? = null
    ): NavDirections = SeeAllPostToTutorialListsName(isFromProfile, isFromList, card)

    /**
     * Omitting openTab still produces a request, with a null "openTab" entry.
     */
    fun seeAllPostToSearch(openTab: String? = null): NavDirections =
        SeeAllPostToSearch(openTab)

    fun seeAllPostToProfile(isUniversalPersonal: Boolean): NavDirections =
        SeeAllPostToProfile(isUniversalPersonal)

    /**
     * No url check is done here, so an empty string is passed on as is.
     */
    fun seeAllPostToDeal(url: String): NavDirections = SeeAllPostToDeal(url)

    fun seeAllPostToBooking(url: String): NavDirections = SeeAllPostToBooking(url)

    fun seeAllPostToWeb(url: String): NavDirections = SeeAllPostToWeb(url)

    /**
     * The two texts keep their order, original first, and map to "original_text" and
     * "auto_translated_text".
     */
    fun seeAllPostToTranslationImprovement(originalText: String, autoTranslatedText: String):
        NavDirections = SeeAllPostToTranslationImprovement(originalText, autoTranslatedText)
  }
}
