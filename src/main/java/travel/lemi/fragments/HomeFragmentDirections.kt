/*
 * Describes each navigation action that starts from the home screen as an object holding a
 * destination action id and the arguments to send along with it. Each private data class stores
 * the argument values and packs them into a fresh Bundle whenever `arguments` is read, keyed by
 * the names the receiving screen must use. Callers reach these classes only through the companion
 * factory functions, which fill in the same defaults as the constructors. A few factories build
 * argument-free `ActionOnlyNavDirections`, and the `global*` ones forward to `MainDirections`, so
 * code on the home screen can reach graph-wide actions through the same object.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Post
import travel.lemi.models.User

/**
 * The private constructor means this class is never instantiated; its value is the nested action
 * types and the companion factories that create them.
 */
class HomeFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with equal post, card, list and flags compare equal and
   * share a hash code.
   */
  private data class HomeToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    /**
     * The id comes from the generated resource class, so it matches the action declared in the
     * navigation graph.
     */
    override val actionId: Int = R.id.homeToPost

    /**
     * A getter rather than a stored value, so every read builds a new Bundle from the current
     * properties and no Bundle is shared between reads.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      // The model type is inspected at runtime to choose the Bundle method; Parcelable is tested
      // first, so a class that implements both goes through putParcelable.
      if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
        // A null post casts to a null Parcelable, so the key is still written and the destination
        // finds it holding null.
        result.putParcelable("post", this.post as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
        result.putSerializable("post", this.post as Serializable?)
      }
      // If Card implements neither interface, neither branch runs and no "card" entry is written.
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable?)
      }
      // Same runtime dispatch for the list; the three model arguments are handled independently,
      // so one can be Parcelable while another is Serializable.
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      // The three flags are always written, so the receiver sees false rather than a missing key
      // when a caller relies on the defaults.
      result.putBoolean("hasAddButton", this.hasAddButton)
      result.putBoolean("cameFromMap", this.cameFromMap)
      result.putBoolean("isCustomCard", this.isCustomCard)
      return result
    }
  }

  /**
   * Carries a single required location string under the key "location".
   */
  private data class HomeToInvitation(
    val location: String
  ) : NavDirections {
    override val actionId: Int = R.id.homeToInvitation

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("location", this.location)
      return result
    }
  }

  private data class HomeToGroup(
    val id: String
  ) : NavDirections {
    override val actionId: Int = R.id.homeToGroup

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      return result
    }
  }

  /**
   * cardid is nullable but has no default, so every caller must pass it, even when the value is
   * null.
   */
  private data class HomeToComments(
    val title: String,
    val listid: String,
    val cardid: String?,
    val remarkid: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.homeToComments

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("title", this.title)
      result.putString("listid", this.listid)
      // The nullable ids go in through putString, which stores null under the key rather than
      // leaving the key out.
      result.putString("cardid", this.cardid)
      result.putString("remarkid", this.remarkid)
      return result
    }
  }

  /**
   * All three arguments are optional; calling homeToMap() yields a Bundle with latLng and zoom
   * null and nearMe false.
   */
  private data class HomeToMap(
    val latLng: LatLng? = null,
    val zoom: String? = null,
    val nearMe: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.homeToMap

    /**
     * zoom travels as a String, not a number, so the receiving screen must read it with a string
     * getter.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
        result.putParcelable("latLng", this.latLng as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
        result.putSerializable("latLng", this.latLng as Serializable?)
      }
      result.putString("zoom", this.zoom)
      result.putBoolean("nearMe", this.nearMe)
      return result
    }
  }

  /**
   * The Bundle keys here mix snake_case ("list_id", "will_scroll_to_first", "scroll_to_card") with
   * camelCase ("cityId", "countryId", "isProfile"), so the receiver has to read these exact
   * strings, not the property names.
   */
  private data class HomeToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.homeToList

    /**
     * Example: homeToList("abc", null) builds list_id = "abc", will_scroll_to_first = false,
     * cityId = null, countryId = null, scroll_to_card = null, isProfile = false; the order of the
     * puts does not matter for a Bundle.
     */
    override val arguments: Bundle get() {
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

  private data class HomeToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.homeToUser

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("username", this.username)
      return result
    }
  }

  /**
   * Unlike most flags in this file, both booleans here default to true, so omitting them sends
   * true.
   */
  private data class HomeToTutorialListsName(
    val isFromProfile: Boolean = true,
    val isFromList: Boolean = true,
    val card: Card? = null
  ) : NavDirections {
    override val actionId: Int = R.id.homeToTutorialListsName

    override val arguments: Bundle get() {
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

  /**
   * mode is the only argument in this file with no null allowed and no fallback: if its type fits
   * neither interface, reading `arguments` throws instead of dropping the key.
   */
  private data class HomeToListSettings(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.homeToListSettings

    override val arguments: Bundle get() {
      val result = Bundle()
      // If ListSettingsMode is a Kotlin enum it reaches the Serializable branch, because every
      // enum class extends java.lang.Enum, which is Serializable.
      if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
        // The cast is non-null because the property cannot be null, unlike the `as Parcelable?`
        // casts used for the optional models.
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
   * purchaseId is nullable without a default, so callers must supply it explicitly; gemtoggle
   * alone falls back to false.
   */
  private data class HomeToCoupon(
    val id: String,
    val purchaseId: String?,
    val gemtoggle: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.homeToCoupon

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("purchaseId", this.purchaseId)
      result.putBoolean("gemtoggle", this.gemtoggle)
      return result
    }
  }

  /**
   * tabPosition is sent through putInt; homeToWallet() yields tabPosition = 0, and no range check
   * is made here, so any Int reaches the wallet screen.
   */
  private data class HomeToWallet(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.homeToWallet

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("tabPosition", this.tabPosition)
      return result
    }
  }

  private data class HomeToWeb(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.homeToWeb

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("url", this.url)
      return result
    }
  }

  /**
   * Same single-Int layout as the wallet action, but tied to a different action id.
   */
  private data class HomeToDiscover(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.homeToDiscover

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("tabPosition", this.tabPosition)
      return result
    }
  }

  /**
   * A null openTab is still written under "openTab", so the receiver gets null rather than a
   * missing key.
   */
  private data class HomeToSearch(
    val openTab: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.homeToSearch

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("openTab", this.openTab)
      return result
    }
  }

  /**
   * location is required while filterCities defaults to false; both are always written.
   */
  private data class HomeToCitySearch(
    val location: String,
    val filterCities: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.homeToCitySearch

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("location", this.location)
      result.putBoolean("filterCities", this.filterCities)
      return result
    }
  }

  private data class HomeToQrCode(
    val isSeeMyQRMode: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.homeToQrCode

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isSeeMyQRMode", this.isSeeMyQRMode)
      return result
    }
  }

  /**
   * This class and HomeToSeeAllList write identical keys ("someId", "moduleName") and differ only
   * in the action id they target.
   */
  private data class HomeToSeeAllPost(
    val someId: String,
    val moduleName: String
  ) : NavDirections {
    override val actionId: Int = R.id.homeToSeeAllPost

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("someId", this.someId)
      result.putString("moduleName", this.moduleName)
      return result
    }
  }

  private data class HomeToSeeAllList(
    val someId: String,
    val moduleName: String
  ) : NavDirections {
    override val actionId: Int = R.id.homeToSeeAllList

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("someId", this.someId)
      result.putString("moduleName", this.moduleName)
      return result
    }
  }

  /**
   * The same fromProfile flag is also reachable through the global location-settings action
   * further down, which goes through MainDirections instead.
   */
  private data class HomeToLocationSettings(
    val fromProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.homeToLocationSettings

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("fromProfile", this.fromProfile)
      return result
    }
  }

  /**
   * id is nullable with no default, so callers must pass it even when they have nothing to pass.
   */
  private data class HomeToProductDetails(
    val id: String?
  ) : NavDirections {
    override val actionId: Int = R.id.homeToProductDetails

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      return result
    }
  }

  /**
   * isUniversalPersonal has no default, so every navigation to the profile states it explicitly.
   */
  private data class HomeToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.homeToProfile

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
      return result
    }
  }

  /**
   * user is optional; as with the other model arguments, it is written only if User implements
   * Parcelable or Serializable.
   */
  private data class HomeToReadMoreStory(
    val user: User? = null
  ) : NavDirections {
    override val actionId: Int = R.id.homeToReadMoreStory

    override val arguments: Bundle get() {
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
   * The list key here matches the one written by HomeToPost and HomeToListSettings, so all three
   * destinations read the list through the same key.
   */
  private data class HomeToSelectPlace(
    val postGenre: String? = null,
    val list: LemiList? = null,
    val isAddNew: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.homeToSelectPlace

    override val arguments: Bundle get() {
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
   * The factories are the public way to build these actions; each returns the NavDirections
   * interface, so callers never see the private concrete types.
   */
  companion object {
    /**
     * The parameter defaults repeat those of HomeToPost, so homeToPost() with no arguments sends
     * three null models and three false flags.
     */
    fun homeToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = HomeToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    fun homeToInvitation(location: String): NavDirections = HomeToInvitation(location)

    fun homeToGroup(id: String): NavDirections = HomeToGroup(id)

    fun homeToComments(
      title: String,
      listid: String,
      cardid: String?,
      remarkid: String? = null
    ): NavDirections = HomeToComments(title, listid, cardid, remarkid)

    fun homeToMap(
      latLng: LatLng? = null,
      zoom: String? = null,
      nearMe: Boolean = false
    ): NavDirections = HomeToMap(latLng, zoom, nearMe)

    fun homeToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = HomeToList(listId, scrollToCard, willScrollToFirst, cityId, countryId,
        isProfile)

    fun homeToUser(username: String): NavDirections = HomeToUser(username)

    fun homeToTutorialListsName(
      isFromProfile: Boolean = true,
      isFromList: Boolean = true,
      card: Card? = null
    ): NavDirections = HomeToTutorialListsName(isFromProfile, isFromList, card)

    fun homeToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections = HomeToListSettings(mode, list, listName, cardID)

    fun homeToCoupon(
      id: String,
      purchaseId: String?,
      gemtoggle: Boolean = false
    ): NavDirections = HomeToCoupon(id, purchaseId, gemtoggle)

    /**
     * ActionOnlyNavDirections carries only the action id, so this navigation passes an empty
     * argument Bundle.
     */
    fun homeToNotifications(): NavDirections = ActionOnlyNavDirections(R.id.homeToNotifications)

    /**
     * Like the notifications action, this one takes no arguments and yields an empty Bundle.
     */
    fun homeToPurchasedCouponsList(): NavDirections =
        ActionOnlyNavDirections(R.id.homeToPurchasedCouponsList)

    /**
     * The default of 0 mirrors the HomeToWallet constructor default, so both paths send the same
     * value.
     */
    fun homeToWallet(tabPosition: Int = 0): NavDirections = HomeToWallet(tabPosition)

    fun homeToWeb(url: String): NavDirections = HomeToWeb(url)

    fun homeToDiscover(tabPosition: Int = 0): NavDirections = HomeToDiscover(tabPosition)

    fun homeToSearch(openTab: String? = null): NavDirections = HomeToSearch(openTab)

    /**
     * Another argument-free action built on ActionOnlyNavDirections.
     */
    fun homeToMarket(): NavDirections = ActionOnlyNavDirections(R.id.homeToMarket)

    fun homeToCitySearch(location: String, filterCities: Boolean = false): NavDirections =
        HomeToCitySearch(location, filterCities)

    fun homeToQrCode(isSeeMyQRMode: Boolean = false): NavDirections = HomeToQrCode(isSeeMyQRMode)

    fun homeToSeeAllPost(someId: String, moduleName: String): NavDirections =
        HomeToSeeAllPost(someId, moduleName)

    fun homeToSeeAllList(someId: String, moduleName: String): NavDirections =
        HomeToSeeAllList(someId, moduleName)

    fun homeToLocationSettings(fromProfile: Boolean = false): NavDirections =
        HomeToLocationSettings(fromProfile)

    fun homeToProductDetails(id: String?): NavDirections = HomeToProductDetails(id)

    fun homeToProfile(isUniversalPersonal: Boolean): NavDirections =
        HomeToProfile(isUniversalPersonal)

    fun homeToReadMoreStory(user: User? = null): NavDirections = HomeToReadMoreStory(user)

    fun homeToSelectPlace(
      postGenre: String? = null,
      list: LemiList? = null,
      isAddNew: Boolean = false
    ): NavDirections = HomeToSelectPlace(postGenre, list, isAddNew)

    /**
     * The global* factories delegate to MainDirections, so their action ids and argument keys come
     * from there, not from this class.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    /**
     * width and height are passed through unchanged; nothing here checks that they are positive.
     */
    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * The default of false is declared here and again in the MainDirections call target; the value
     * passed here is the one MainDirections receives.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
