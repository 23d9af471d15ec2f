/*
 * Builds the navigation requests the profile screen hands to a NavController. Each companion
 * function returns a NavDirections whose action id picks the destination and whose arguments
 * Bundle carries the values that destination reads. Actions that carry values are private data
 * classes: they keep those values as immutable properties and copy them into a new Bundle each
 * time arguments is read. Actions without values use ActionOnlyNavDirections, and the global ones
 * are forwarded to MainDirections. The companion is the only way callers obtain these objects, and
 * every Bundle key string here must match the key the destination reads.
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
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Post
import travel.lemi.models.SettingsType
import travel.lemi.models.User

/**
 * The private constructor means the class is never instantiated; it only groups the private
 * direction types and the companion factories.
 */
class ProfileFragmentDirections private constructor() {
  /**
   * Being a data class gives value equality, so two ProfileToBookmarks built with the same isMine
   * compare equal and hash alike.
   */
  private data class ProfileToBookmarks(
    val isMine: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.profileToBookmarks

    /**
     * The getter runs on every read and returns a new Bundle each time. Because the properties are
     * val, every read yields the same keys and values.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The flag is always written, so the destination sees an explicit false when the caller
        // relied on the default.
        result.putBoolean("isMine", this.isMine)
        return result
      }
  }

  /**
   * Following and followers have the same shape: a required id and a nullable name, stored under
   * the keys "userId" and "username".
   */
  private data class ProfileToFollowing(
    val userId: String,
    val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.profileToFollowing

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("userId", this.userId)
        // Bundle.putString accepts null, so a null username still creates the key, mapped to null,
        // rather than leaving it out.
        result.putString("username", this.username)
        return result
      }
  }

  private data class ProfileToFollowers(
    val userId: String,
    val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.profileToFollowers

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("userId", this.userId)
        result.putString("username", this.username)
        return result
      }
  }

  /**
   * The type is non-null, so the getter must store it or fail; unlike nullable object arguments,
   * it has no silent skip.
   */
  private data class ProfileToSettings(
    val type: SettingsType
  ) : NavDirections {
    override val actionId: Int = R.id.profileToSettings

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // This is a runtime check on the class, not the value, and Parcelable is tried first.
        // Kotlin enums extend java.lang.Enum, which implements Serializable, so an enum type that
        // is not Parcelable takes the Serializable branch.
        if (Parcelable::class.java.isAssignableFrom(SettingsType::class.java)) {
          result.putParcelable("type", this.type as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SettingsType::class.java)) {
          result.putSerializable("type", this.type as Serializable)
        } else {
          // The exception is raised only when arguments is read, normally inside navigate, not
          // when the direction object is built.
          throw UnsupportedOperationException(SettingsType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Only mode is required; list, listName and cardID default to null, so a caller can pass just
   * the mode.
   */
  private data class ProfileToListSettings(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.profileToListSettings

    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putParcelable("mode", this.mode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
          result.putSerializable("mode", this.mode as Serializable)
        } else {
          throw UnsupportedOperationException(ListSettingsMode::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The nullable list has no else branch. If LemiList were neither Parcelable nor
        // Serializable, the "list" key would be left out silently. When list is null the cast
        // still succeeds and null is stored.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }
        // Both strings are written even when null, so the destination can always find the keys
        // "listName" and "cardID".
        result.putString("listName", this.listName)
        result.putString("cardID", this.cardID)
        return result
      }
  }

  /**
   * Both flags default to true here, so calling the factory with no arguments sends
   * isFromProfile=true, isFromList=true and no card.
   */
  private data class ProfileToTutorialListsName(
    val isFromProfile: Boolean = true,
    val isFromList: Boolean = true,
    val card: Card? = null
  ) : NavDirections {
    override val actionId: Int = R.id.profileToTutorialListsName

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isFromProfile", this.isFromProfile)
        result.putBoolean("isFromList", this.isFromList)
        // Card follows the same nullable pattern as the list above: Parcelable first, then
        // Serializable, otherwise no key.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable?)
        }
        return result
      }
  }

  /**
   * The user is optional; a null user is stored as a null "user" entry, provided User matches one
   * of the two interfaces.
   */
  private data class ProfileToAllLists(
    val user: User? = null
  ) : NavDirections {
    override val actionId: Int = R.id.profileToAllLists

    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
          result.putParcelable("user", this.user as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
          result.putSerializable("user", this.user as Serializable?)
        }
        return result
      }
  }

  /**
   * The key is the all-lowercase "userid", which differs from the "userId" used by the following
   * and followers actions. Each destination reads its own spelling.
   */
  private data class ProfileToCityVanity(
    val userid: String,
    val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.profileToCityVanity

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("userid", this.userid)
        result.putString("username", this.username)
        return result
      }
  }

  /**
   * Same two keys, "userid" and "username", as the city variant; only the action id differs.
   */
  private data class ProfileToCountryVanity(
    val userid: String,
    val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.profileToCountryVanity

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("userid", this.userid)
        result.putString("username", this.username)
        return result
      }
  }

  /**
   * Same two keys again; the place, city and country variants differ only in their action id.
   */
  private data class ProfileToPlaceVanity(
    val userid: String,
    val username: String?
  ) : NavDirections {
    override val actionId: Int = R.id.profileToPlaceVanity

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("userid", this.userid)
        result.putString("username", this.username)
        return result
      }
  }

  /**
   * The URL is passed as a string under "url", with no parsing or checks here.
   */
  private data class ProfileToWebNative(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.profileToWebNative

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  /**
   * The flag defaults to false, and the key "isSeeMyQRMode" is always present in the Bundle.
   */
  private data class ProfileToQrCode(
    val isSeeMyQRMode: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.profileToQrCode

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isSeeMyQRMode", this.isSeeMyQRMode)
        return result
      }
  }

  /**
   * All six arguments are optional. The three object arguments are each resolved on their own, so
   * one may be stored as Parcelable and another as Serializable.
   */
  private data class ProfileToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.profileToPost

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null post is stored as a null entry under "post", as long as Post implements one of
        // the two interfaces.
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
        // The three booleans are always written, each false unless the caller set it.
        result.putBoolean("hasAddButton", this.hasAddButton)
        result.putBoolean("cameFromMap", this.cameFromMap)
        result.putBoolean("isCustomCard", this.isCustomCard)
        return result
      }
  }

  /**
   * The username is required and is the only argument; it goes under the key "username".
   */
  private data class ProfileToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.profileToUser

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("username", this.username)
        return result
      }
  }

  /**
   * There is no default, so every caller must choose the value of isUniversalPersonal explicitly.
   */
  private data class ProfileToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.profileToProfile

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
        return result
      }
  }

  /**
   * Here id is required, purchaseId is nullable but has no default and must be passed, and
   * gemtoggle defaults to false.
   */
  private data class ProfileToCoupon(
    val id: String,
    val purchaseId: String?,
    val gemtoggle: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.profileToCoupon

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        result.putString("purchaseId", this.purchaseId)
        result.putBoolean("gemtoggle", this.gemtoggle)
        return result
      }
  }

  /**
   * For example, profileToComments("Trip", "L1", null) yields title="Trip", listid="L1", with
   * cardid and remarkid both present and mapped to null.
   */
  private data class ProfileToComments(
    val title: String,
    val listid: String,
    val cardid: String?,
    val remarkid: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.profileToComments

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
   * With the default, "openTab" is present and maps to null; the destination sees no tab name.
   */
  private data class ProfileToSearch(
    val openTab: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.profileToSearch

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("openTab", this.openTab)
        return result
      }
  }

  /**
   * Both texts are required and non-null.
   */
  private data class ProfileToTranslationImprovement(
    val originalText: String,
    val autoTranslatedText: String
  ) : NavDirections {
    override val actionId: Int = R.id.profileToTranslationImprovement

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The keys are snake_case ("original_text", "auto_translated_text") and do not match the
        // property names, so renaming a property leaves the key unchanged.
        result.putString("original_text", this.originalText)
        result.putString("auto_translated_text", this.autoTranslatedText)
        return result
      }
  }

  /**
   * Every argument has a default: isEditList starts true, the other booleans start false, and the
   * strings and objects start null.
   */
  private data class ProfileToCreatePostDetails(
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
    override val actionId: Int = R.id.profileToCreatePostDetails

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        result.putString("postGenre", this.postGenre)
        // Card and list are resolved separately with the same Parcelable-then-Serializable rule.
        // Either one is left out only if its class implements neither interface.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable?)
        }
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
   * This is handled the same way as the all-lists action: an optional user under the key "user".
   */
  private data class ProfileToReadMoreStory(
    val user: User? = null
  ) : NavDirections {
    override val actionId: Int = R.id.profileToReadMoreStory

    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
          result.putParcelable("user", this.user as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
          result.putSerializable("user", this.user as Serializable?)
        }
        return result
      }
  }

  /**
   * The card is non-null, so like the settings and list-settings modes it reaches the throwing
   * branch if Card implements neither interface.
   */
  private data class ProfileToMapView(
    val card: Card
  ) : NavDirections {
    override val actionId: Int = R.id.profileToMapView

    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          // The cast is to non-null Parcelable, so only a real Card instance gets here.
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
   * The id is nullable but has no default, so callers must pass it explicitly, even as null.
   */
  private data class ProfileToProductDetails(
    val id: String?
  ) : NavDirections {
    override val actionId: Int = R.id.profileToProductDetails

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        return result
      }
  }

  /**
   * isMe is required and user is optional. The Bundle gets "user" first and then "isMe", but key
   * order in a Bundle has no effect.
   */
  private data class ProfileToAllProductsFragment(
    val isMe: Boolean,
    val user: User? = null
  ) : NavDirections {
    override val actionId: Int = R.id.profileToAllProductsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
          result.putParcelable("user", this.user as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
          result.putSerializable("user", this.user as Serializable?)
        }
        result.putBoolean("isMe", this.isMe)
        return result
      }
  }

  /**
   * listId is required, and scrollToCard is nullable with no default. The remaining four arguments
   * default to false or null.
   */
  private data class ProfileToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.profileToList

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Three keys are snake_case and differ from the property names. For example,
        // profileToList("abc", null) gives list_id="abc", will_scroll_to_first=false,
        // scroll_to_card=null, cityId=null, countryId=null and isProfile=false.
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
   * The factories are the public API. Every one returns the NavDirections interface, so callers
   * never see the private data classes.
   */
  public companion object {
    /**
     * The global factories delegate to MainDirections, so their action ids and argument keys come
     * from there and are not repeated here.
     */
    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * The name is used as spelled in MainDirections. fromProfile defaults to false in this file,
     * and the value is passed straight through.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)

    /**
     * ActionOnlyNavDirections wraps only the action id and carries an empty argument Bundle, which
     * suits destinations that need no input.
     */
    public fun profileToNotifications(): NavDirections = 
        ActionOnlyNavDirections(R.id.profileToNotifications)

    public fun profileToStyleGuide(): NavDirections = 
        ActionOnlyNavDirections(R.id.profileToStyleGuide)

    /**
     * The factory repeats the data class default and always passes the value explicitly, so the
     * two defaults must be kept in step.
     */
    public fun profileToBookmarks(isMine: Boolean = false): NavDirections = ProfileToBookmarks(
        isMine)

    public fun profileToFollowing(userId: String, username: String?): NavDirections =
        ProfileToFollowing(userId, username)

    public fun profileToFollowers(userId: String, username: String?): NavDirections =
        ProfileToFollowers(userId, username)

    /**
     * Building the object never fails; any problem with the SettingsType class appears only when
     * arguments is read.
     */
    public fun profileToSettings(type: SettingsType): NavDirections = ProfileToSettings(type)

    /**
     * The arguments are forwarded in declaration order. All but mode can be left out.
     */
    public fun profileToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections = ProfileToListSettings(mode, list, listName, cardID)

    /**
     * Editing the email takes no arguments, so only the action id is sent.
     */
    public fun profileToEditEmail(): NavDirections = 
        ActionOnlyNavDirections(R.id.profileToEditEmail)

    /**
     * Editing the phone number likewise sends only its action id and an empty Bundle.
     */
    public fun profileToEditPhoneNumber(): NavDirections = 
        ActionOnlyNavDirections(R.id.profileToEditPhoneNumber)

    /**
     * The defaults match the data class: true, true and null.
     */
    public fun profileToTutorialListsName(
      isFromProfile: Boolean = true,
      isFromList: Boolean = true,
      card: Card? = null
    ): NavDirections = ProfileToTutorialListsName(isFromProfile, isFromList, card)

    /**
     * A call with no argument yields a "user" entry mapped to null, if User implements one of the
     * two interfaces.
     */
    public fun profileToAllLists(user: User? = null): NavDirections = ProfileToAllLists(user)

    public fun profileToCityVanity(userid: String, username: String?): NavDirections =
        ProfileToCityVanity(userid, username)

    public fun profileToCountryVanity(userid: String, username: String?): NavDirections =
        ProfileToCountryVanity(userid, username)

    public fun profileToPlaceVanity(userid: String, username: String?): NavDirections =
        ProfileToPlaceVanity(userid, username)

    /**
     * Unlike globalWeb, this keeps the navigation on the profile graph's own action and builds its
     * Bundle locally.
     */
    public fun profileToWebNative(url: String): NavDirections = ProfileToWebNative(url)

    /**
     * The default false makes the QR destination receive isSeeMyQRMode=false.
     */
    public fun profileToQrCode(isSeeMyQRMode: Boolean = false): NavDirections = ProfileToQrCode(
        isSeeMyQRMode)

    /**
     * Named arguments are the practical way to set one late flag, for example profileToPost(card =
     * c, cameFromMap = true).
     */
    public fun profileToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = ProfileToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    /**
     * The username is the only value passed to the user destination.
     */
    public fun profileToUser(username: String): NavDirections = ProfileToUser(username)

    /**
     * The flag is required here as well, matching the data class.
     */
    public fun profileToProfile(isUniversalPersonal: Boolean): NavDirections =
        ProfileToProfile(isUniversalPersonal)

    /**
     * gemtoggle can be left out and defaults to false, but purchaseId must still be given, even as
     * null.
     */
    public fun profileToCoupon(
      id: String,
      purchaseId: String?,
      gemtoggle: Boolean = false
    ): NavDirections = ProfileToCoupon(id, purchaseId, gemtoggle)

    /**
     * remarkid is the only argument with a default; cardid must be supplied even when null.
     */
    public fun profileToComments(
      title: String,
      listid: String,
      cardid: String?,
      remarkid: String? = null
    ): NavDirections = ProfileToComments(title, listid, cardid, remarkid)

    /**
     * Omitting openTab sends a null tab name.
     */
    public fun profileToSearch(openTab: String? = null): NavDirections = ProfileToSearch(openTab)

    /**
     * Both strings are forwarded unchanged into the snake_case keys.
     */
    public fun profileToTranslationImprovement(originalText: String, autoTranslatedText: String):
        NavDirections = ProfileToTranslationImprovement(originalText, autoTranslatedText)

    /**
     * The nine arguments are forwarded in declaration order; reordering the constructor parameters
     * would require changing this call.
     */
    public fun profileToCreatePostDetails(
      id: String? = null,
      postGenre: String? = null,
      card: Card? = null,
      isEditList: Boolean = true,
      list: LemiList? = null,
      isEditPost: Boolean = false,
      isPublished: Boolean = false,
      navigateUp: Boolean = false,
      isAddNew: Boolean = false
    ): NavDirections = ProfileToCreatePostDetails(id, postGenre, card, isEditList, list, isEditPost,
        isPublished, navigateUp, isAddNew)

    /**
     * This mirrors profileToAllLists but targets a different action id.
     */
    public fun profileToReadMoreStory(user: User? = null): NavDirections =
        ProfileToReadMoreStory(user)

    /**
     * This is the only profile action whose object argument is mandatory.
     */
    public fun profileToMapView(card: Card): NavDirections = ProfileToMapView(card)

    /**
     * The id is forwarded as given, and null is allowed.
     */
    public fun profileToProductDetails(id: String?): NavDirections = ProfileToProductDetails(id)

    /**
     * The factory keeps the data class order of isMe then user, even though the Bundle writes them
     * the other way round.
     */
    public fun profileToAllProductsFragment(isMe: Boolean, user: User? = null): NavDirections =
        ProfileToAllProductsFragment(isMe, user)

    /**
     * scrollToCard has no default, so every caller states whether a card should be scrolled to.
     */
    public fun profileToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = ProfileToList(listId, scrollToCard, willScrollToFirst, cityId, countryId,
        isProfile)
  }
}
