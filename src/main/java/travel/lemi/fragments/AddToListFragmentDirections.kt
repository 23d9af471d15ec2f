/*
 * Builds the navigation actions that lead away from the add-to-list screen. Each private data
 * class pairs a destination action id with an argument Bundle that is assembled when read. The
 * companion factory functions are the only way callers construct these classes, and they hand them
 * back typed as NavDirections. Global actions are forwarded to MainDirections so they can be
 * reached from this screen too.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.LemiList

class AddToListFragmentDirections private constructor() {
  /**
   * Data class equality means two actions with the same location and flag compare equal.
   */
  private data class AddToListToCitySearch(
    val location: String,
    val filterCities: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.addToListToCitySearch

    /**
     * Computed on every access, so each read returns a new Bundle; the keys must match the
     * argument names the destination reads.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("location", this.location)
        result.putBoolean("filterCities", this.filterCities)
        return result
      }
  }

  private data class AddToListToAddOnlinePlace(
    val title: String,
    val fromSearch: Boolean,
    val list: LemiList? = null,
    val isSelectPlace: Boolean = false,
    val postGenre: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.addToListToAddOnlinePlace

    @Suppress("CHECKCAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("title", this.title)
        result.putBoolean("fromSearch", this.fromSearch)
        // The way the list is stored depends on how LemiList is declared. Parcelable is checked
        // first, so a type that implements both interfaces is stored as Parcelable. If it
        // implements neither, no "list" key is written, and a null list is still written as a null
        // value.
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

  private data class AddToListToCustomLocation(
    val isSearch: Boolean,
    val placeName: String? = null,
    val address: String? = null,
    val isCustomCard: Boolean = false,
    val isSelectPlace: Boolean = false,
    val postGenre: String? = null,
    val list: LemiList? = null
  ) : NavDirections {
    override val actionId: Int = R.id.addToListToCustomLocation

    @Suppress("CHECKCAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Nullable strings are put even when they are null, so these keys are always present in
        // the result.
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

  companion object {
    /**
     * Global actions delegate unchanged to MainDirections and return whatever action it builds.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    /**
     * The default of false for filterCities matches the data class default, so leaving it out
     * gives the same result either way.
     */
    fun addToListToCitySearch(location: String, filterCities: Boolean = false): NavDirections =
        AddToListToCitySearch(location, filterCities)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun addToListToAddOnlinePlace(
      title: String,
      fromSearch: Boolean,
      list: LemiList? = null,
      isSelectPlace: Boolean = false,
      postGenre: String? = null
    ): NavDirections = AddToListToAddOnlinePlace(title, fromSearch, list, isSelectPlace, postGenre)

    fun addToListToCustomLocation(
      isSearch: Boolean,
      placeName: String? = null,
      address: String? = null,
      isCustomCard: Boolean = false,
      isSelectPlace: Boolean = false,
      postGenre: String? = null,
      list: LemiList? = null
    ): NavDirections = AddToListToCustomLocation(isSearch, placeName, address, isCustomCard,
        isSelectPlace, postGenre, list)

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
