/*
 * Builds the navigation actions that lead away from the market screen. Each companion factory
 * wraps its arguments in a private data class implementing NavDirections, and a NavController
 * takes the action id and argument Bundle from that object. Each class pairs a fixed R.id action
 * with an arguments getter that builds a new Bundle on every read, keyed by the destination's
 * argument names. Model objects go in as Parcelable or Serializable, depending on which interface
 * their class implements, and that choice is made by reflection when the Bundle is built. The
 * global actions forward to MainDirections, so their ids and arguments come from there.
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

@Suppress("UNCHECKED_CAST")
class MarketFragmentDirections private constructor() {
  /**
   * As data classes, two directions built from equal arguments compare equal and share a hash
   * code.
   */
  private data class MarketToCoupon(
    val id: String,
    val purchaseId: String?,
    val gemtoggle: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.marketToCoupon

    /**
     * The getter builds a fresh Bundle on each access, so editing one returned Bundle does not
     * change later reads. A null purchaseId is still written under its key, with a null value.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("purchaseId", this.purchaseId)
      result.putBoolean("gemtoggle", this.gemtoggle)
      return result
    }
  }

  private data class MarketToSearch(
    val openTab: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.marketToSearch

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("openTab", this.openTab)
      return result
    }
  }

  /**
   * tabPosition defaults to 0, so calling marketToWallet() with no argument puts 0 under
   * "tabPosition".
   */
  private data class MarketToWallet(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.marketToWallet

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("tabPosition", this.tabPosition)
      return result
    }
  }

  private data class MarketToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.marketToUser

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("username", this.username)
      return result
    }
  }

  private data class MarketToCitySearch(
    val location: String,
    val filterCities: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.marketToCitySearch

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("location", this.location)
      result.putBoolean("filterCities", this.filterCities)
      return result
    }
  }

  /**
   * The id is nullable here, while MarketToCoupon and MarketToExhibitionDetails require a non-null
   * id.
   */
  private data class MarketToProductDetails(
    val id: String?
  ) : NavDirections {
    override val actionId: Int = R.id.marketToProductDetails

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      return result
    }
  }

  private data class MarketToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.marketToProfile

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
      return result
    }
  }

  private data class MarketToListSettings(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.marketToListSettings

    override val arguments: Bundle get() {
      val result = Bundle()
      // The test checks the declared class, not the runtime value, so the same branch is taken for
      // every instance. An enum that is not Parcelable falls to the Serializable branch, because
      // every Kotlin enum is Serializable.
      if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
        result.putParcelable("mode", this.mode as Parcelable)
      }
      else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
        result.putSerializable("mode", this.mode as Serializable)
      }
      else {
        // Because mode has a throwing else branch, a type that implements neither interface fails
        // when arguments is read, not when the direction object is created.
        throw UnsupportedOperationException(ListSettingsMode::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Unlike mode, list has no else branch, so if LemiList implements neither interface the
      // "list" key is not written. A null list casts to null and is stored as a null value.
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      }
      else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      result.putString("listName", this.listName)
      result.putString("cardID", this.cardID)
      return result
    }
  }

  private data class MarketToSelectPlace(
    val postGenre: String? = null,
    val list: LemiList? = null,
    val isAddNew: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.marketToSelectPlace

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("postGenre", this.postGenre)
      // The same class-level check as in MarketToListSettings decides how list is stored here.
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      }
      else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      result.putBoolean("isAddNew", this.isAddNew)
      return result
    }
  }

  /**
   * Both Boolean flags default to true, so marketToTutorialListsName() with no arguments puts true
   * under both keys and a null card.
   */
  private data class MarketToTutorialListsName(
    val isFromProfile: Boolean = true,
    val isFromList: Boolean = true,
    val card: Card? = null
  ) : NavDirections {
    override val actionId: Int = R.id.marketToTutorialListsName

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isFromProfile", this.isFromProfile)
      result.putBoolean("isFromList", this.isFromList)
      // A null card passes the nullable cast and is stored under "card" as null. If Card
      // implements neither interface, the key is left out.
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable?)
      }
      else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable?)
      }
      return result
    }
  }

  private data class MarketToExhibitionDetails(
    val id: String,
    val city: String?
  ) : NavDirections {
    override val actionId: Int = R.id.marketToExhibitionDetails

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("city", this.city)
      return result
    }
  }

  companion object {
    fun marketToCoupon(
      id: String,
      purchaseId: String?,
      gemtoggle: Boolean = false
    ): NavDirections = MarketToCoupon(id, purchaseId, gemtoggle)

    /**
     * Each factory keeps the defaults of its data class. For example, marketToSearch() yields a
     * Bundle whose "openTab" is null.
     */
    fun marketToSearch(openTab: String? = null): NavDirections = MarketToSearch(openTab)

    fun marketToWallet(tabPosition: Int = 0): NavDirections = MarketToWallet(tabPosition)

    fun marketToUser(username: String): NavDirections = MarketToUser(username)

    fun marketToCitySearch(location: String, filterCities: Boolean = false): NavDirections =
        MarketToCitySearch(location, filterCities)

    fun marketToProductDetails(id: String?): NavDirections = MarketToProductDetails(id)

    fun marketToProfile(isUniversalPersonal: Boolean): NavDirections =
        MarketToProfile(isUniversalPersonal)

    fun marketToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections = MarketToListSettings(mode, list, listName, cardID)

    fun marketToSelectPlace(
      postGenre: String? = null,
      list: LemiList? = null,
      isAddNew: Boolean = false
    ): NavDirections = MarketToSelectPlace(postGenre, list, isAddNew)

    fun marketToTutorialListsName(
      isFromProfile: Boolean = true,
      isFromList: Boolean = true,
      card: Card? = null
    ): NavDirections = MarketToTutorialListsName(isFromProfile, isFromList, card)

    fun marketToExhibitionDetails(id: String, city: String?): NavDirections =
        MarketToExhibitionDetails(id, city)

    /**
     * These global actions build nothing locally. Each returns whatever MainDirections builds for
     * the same arguments.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false before it is passed on to MainDirections.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
