/*
 * Builds the navigation actions that leave the search screen. Each private data class pairs one
 * action id from R.id with the argument Bundle its destination reads. The companion object's
 * factory functions are the only way callers get these actions, and they return them as
 * NavDirections. A caller hands the result to the navigation library, which reads actionId and
 * then arguments. The Bundle is rebuilt on every read of arguments, so instances share no state.
 * The global* functions add no routes of their own and forward to MainDirections, so the same
 * calls can also be made from this screen.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Post

/**
 * The private constructor keeps this class from being instantiated, so all use goes through the
 * companion object.
 */
class SearchFragmentDirections private constructor() {
  /**
   * Because this is a data class, two directions with equal fields compare equal and have the same
   * hash code, and this holds for every action class below.
   */
  private data class SearchToUser(val username: String) : NavDirections {
    override val actionId: Int = R.id.searchToUser

    /**
     * A new Bundle is built on each access, so a receiver that changes the Bundle never changes
     * this object or a later read.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("username", this.username)
      return result
    }
  }

  private data class SearchToProfile(val isUniversalPersonal: Boolean) : NavDirections {
    override val actionId: Int = R.id.searchToProfile

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
      return result
    }
  }

  private data class SearchToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.searchToList

    override val arguments: Bundle get() {
      val result = Bundle()
      // Keys mix snake_case (list_id, will_scroll_to_first, scroll_to_card) with camelCase
      // (cityId, countryId, isProfile). The destination must read exactly these strings, so
      // renaming a key here without renaming it where it is read leaves that argument missing
      // there.
      result.putString("list_id", this.listId)
      result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
      // putString stores the key even when the value is null, so with the defaults the destination
      // finds cityId and countryId present but null rather than absent.
      result.putString("cityId", this.cityId)
      result.putString("countryId", this.countryId)
      result.putString("scroll_to_card", this.scrollToCard)
      result.putBoolean("isProfile", this.isProfile)
      return result
    }
  }

  private data class SearchToDiscover(val tabPosition: Int = 0) : NavDirections {
    override val actionId: Int = R.id.searchToDiscover

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("tabPosition", this.tabPosition)
      return result
    }
  }

  private data class SearchToCitySearch(
    val location: String,
    val filterCities: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.searchToCitySearch

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("location", this.location)
      result.putBoolean("filterCities", this.filterCities)
      return result
    }
  }

  private data class SearchToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.searchToPost

    override val arguments: Bundle get() {
      val result = Bundle()
      // The test is made on the declared class, not on the value, so it picks the branch even when
      // post is null, and a null post is then stored under "post". If Post implements neither
      // interface, no "post" key is written at all. The same pattern repeats below for card and
      // list.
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

      result.putBoolean("hasAddButton", this.hasAddButton)
      result.putBoolean("cameFromMap", this.cameFromMap)
      result.putBoolean("isCustomCard", this.isCustomCard)
      return result
    }
  }

  private data class SearchToFeed(val showThanksDialog: Boolean = false) : NavDirections {
    override val actionId: Int = R.id.searchToFeed

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("showThanksDialog", this.showThanksDialog)
      return result
    }
  }

  private data class SearchToMap(
    val latLng: LatLng? = null,
    val zoom: String? = null,
    val nearMe: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.searchToMap

    override val arguments: Bundle get() {
      val result = Bundle()
      // The interface that LatLng implements decides whether a possibly null latLng goes in as a
      // Parcelable or as a Serializable, and no key is written if it implements neither.
      if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
        result.putParcelable("latLng", this.latLng as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
        result.putSerializable("latLng", this.latLng as Serializable?)
      }

      // zoom is passed as a String, so any numeric conversion is left to whoever reads it.
      result.putString("zoom", this.zoom)
      result.putBoolean("nearMe", this.nearMe)
      return result
    }
  }

  private data class SearchToListSettings(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.searchToListSettings

    override val arguments: Bundle get() {
      val result = Bundle()
      // Unlike the nullable arguments elsewhere, mode is required, so the casts are non-null and a
      // type that implements neither interface is an error rather than a skipped key. A Kotlin
      // enum class extends java.lang.Enum, which implements Serializable, so an enum
      // ListSettingsMode takes the putSerializable branch.
      if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
        result.putParcelable("mode", this.mode as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
        result.putSerializable("mode", this.mode as Serializable)
      } else {
        // This is thrown each time arguments is read, not at construction. Building the directions
        // therefore succeeds, and the failure appears only when navigation reads the Bundle.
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

  private data class SearchToAddOnlinePlace(
    val title: String,
    val fromSearch: Boolean,
    val list: LemiList? = null,
    val isSelectPlace: Boolean = false,
    val postGenre: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.searchToAddOnlinePlace

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("title", this.title)
      result.putBoolean("fromSearch", this.fromSearch)
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }

      result.putBoolean("isSelectPlace", this.isSelectPlace)
      result.putString("postGenre", this.postGenre)
      return result
    }
  }

  /**
   * Here id is nullable, while SearchToCoupon and SearchToExhibitionDetails require a non-null
   * value under the same "id" key.
   */
  private data class SearchToProductDetails(val id: String?) : NavDirections {
    override val actionId: Int = R.id.searchToProductDetails

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      return result
    }
  }

  private data class SearchToCoupon(
    val id: String,
    val purchaseId: String?,
    val gemtoggle: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.searchToCoupon

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("purchaseId", this.purchaseId)
      result.putBoolean("gemtoggle", this.gemtoggle)
      return result
    }
  }

  private data class SearchToExhibitionDetails(val id: String, val city: String?) : NavDirections {
    override val actionId: Int = R.id.searchToExhibitionDetails

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("city", this.city)
      return result
    }
  }

  private data class SearchToCustomLocation(
    val isSearch: Boolean,
    val placeName: String? = null,
    val address: String? = null,
    val isCustomCard: Boolean = false,
    val isSelectPlace: Boolean = false,
    val postGenre: String? = null,
    val list: LemiList? = null
  ) : NavDirections {
    override val actionId: Int = R.id.searchToCustomLocation

    /**
     * The keys are written in a different order from the constructor parameters. This has no
     * effect, because Bundle values are looked up by key.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("placeName", this.placeName)
      result.putString("address", this.address)
      result.putBoolean("isSearch", this.isSearch)
      result.putBoolean("isCustomCard", this.isCustomCard)
      result.putBoolean("isSelectPlace", this.isSelectPlace)
      result.putString("postGenre", this.postGenre)
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }

      return result
    }
  }

  /**
   * Each factory returns the NavDirections interface and keeps the concrete private classes
   * hidden. Optional parameters use the same defaults as the matching constructor, so for example
   * searchToDiscover() puts tabPosition 0 in the Bundle.
   */
  companion object {
    /**
     * @return searchToUser
     */
    fun searchToUser(username: String): NavDirections{
      return SearchToUser(username)
    }

    /**
     * @return searchToProfile
     */
    fun searchToProfile(isUniversalPersonal: Boolean): NavDirections{
      return SearchToProfile(isUniversalPersonal)
    }

    /**
     * @return searchToList
     */
    fun searchToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections{
      // Arguments are passed by position. As an example, searchToList("abc", null) produces
      // list_id "abc", scroll_to_card null, will_scroll_to_first false, cityId null, countryId
      // null and isProfile false.
      return SearchToList(listId,scrollToCard,willScrollToFirst,cityId,countryId,isProfile)
    }

    /**
     * @return searchToDiscover
     */
    fun searchToDiscover(tabPosition: Int = 0): NavDirections{
      return SearchToDiscover(tabPosition)
    }

    /**
     * @return searchToCitySearch
     */
    fun searchToCitySearch(location: String, filterCities: Boolean = false): NavDirections{
      return SearchToCitySearch(location, filterCities)
    }

    /**
     * @return searchToPost
     */
    fun searchToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections{
      // post, card and list have different types, so a wrong order in this positional call would
      // not compile for them. The three Boolean flags, however, would swap silently if reordered.
      return SearchToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)
    }

    /**
     * @return searchToFeed
     */
    fun searchToFeed(showThanksDialog: Boolean = false): NavDirections{
      return SearchToFeed(showThanksDialog)
    }

    /**
     * @return searchToMap
     */
    fun searchToMap(
      latLng: LatLng? = null,
      zoom: String? = null,
      nearMe: Boolean = false
    ): NavDirections{
      return SearchToMap(latLng, zoom, nearMe)
    }

    /**
     * @return searchToListSettings
     */
    fun searchToListSettings(
      mode: ListSettingsMode,
      list: LemiList? = null,
      listName: String? = null,
      cardID: String? = null
    ): NavDirections{
      // listName and cardID are both nullable Strings and are passed by position, so their order
      // here must match the constructor.
      return SearchToListSettings(mode, list, listName, cardID)
    }

    /**
     * @return searchToAddOnlinePlace
     */
    fun searchToAddOnlinePlace(
      title: String,
      fromSearch: Boolean,
      list: LemiList? = null,
      isSelectPlace: Boolean = false,
      postGenre: String? = null
    ): NavDirections{
      // title is required and goes in under "title" with no check for an empty string.
      return SearchToAddOnlinePlace(title, fromSearch, list, isSelectPlace, postGenre)
    }

    /**
     * @return searchToProductDetails
     */
    fun searchToProductDetails(id: String?): NavDirections{
      return SearchToProductDetails(id)
    }

    /**
     * @return searchToCoupon
     */
    fun searchToCoupon(
      id: String,
      purchaseId: String?,
      gemtoggle: Boolean = false
    ): NavDirections{
      // purchaseId may be null, and it is still written under "purchaseId" as a null String.
      return SearchToCoupon(id, purchaseId, gemtoggle)
    }

    /**
     * @return searchToExhibitionDetails
     */
    fun searchToExhibitionDetails(id: String, city: String?): NavDirections{
      return SearchToExhibitionDetails(id, city)
    }

    /**
     * @return searchToCustomLocation
     */
    fun searchToCustomLocation(
      isSearch: Boolean,
      placeName: String? = null,
      address: String? = null,
      isCustomCard: Boolean = false,
      isSelectPlace: Boolean = false,
      postGenre: String? = null,
      list: LemiList? = null
    ): NavDirections{
      // The call is positional, so it must follow the constructor order: isSearch, placeName,
      // address, isCustomCard, isSelectPlace, postGenre, list. Swapping two values of the same
      // type, such as placeName and address, would compile and silently exchange them in the
      // Bundle.
      return SearchToCustomLocation(isSearch, placeName, address, isCustomCard, isSelectPlace,
          postGenre, list)
    }

    /**
     * This and the four functions after it forward to MainDirections unchanged, so their action
     * ids and argument keys are defined there and not in this file.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    /**
     * width and height pass straight through, with no range check in this file.
     */
    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * The fromProfile default of false matches the one passed explicitly to MainDirections, so
     * calling with no argument forwards false.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
