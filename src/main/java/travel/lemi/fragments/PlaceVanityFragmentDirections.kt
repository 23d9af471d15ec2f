/*
 * Builds the navigation requests that leave the place vanity screen. Each factory in the companion
 * wraps its values in a private data class. That class pairs a fixed navigation action id with an
 * arguments getter that packs those values into a Bundle under fixed keys. The global factories
 * hand back what MainDirections builds, so those shared actions can also be started from this
 * screen. The private constructor leaves the companion as the only way in.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.City
import travel.lemi.models.CountryVanity
import travel.lemi.models.PlaceVanity

class PlaceVanityFragmentDirections private constructor() {
  private data class PlaceVanityToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.placeVanityToList

    /**
     * A new Bundle is built on every read. Null strings such as cityId or scrollToCard are still
     * written, as null values under their keys. Keys are written exactly as shown, mixing
     * snake_case and camelCase.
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

  private data class PlaceVanityToListsGrid(
    val country: CountryVanity?,
    val city: City?,
    val place: PlaceVanity?
  ) : NavDirections {
    override val actionId: Int = R.id.placeVanityToListsGrid

    /**
     * For each model type, putParcelable is chosen if the class implements Parcelable, else
     * putSerializable if it implements Serializable. Otherwise UnsupportedOperationException is
     * thrown, but only when arguments is read. The test is on the declared class, not the value,
     * so a null entry is still stored. For example, if City is Parcelable, city = null gives
     * putParcelable("city", null).
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(CountryVanity::class.java)) {
        result.putParcelable("country", this.country as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(CountryVanity::class.java)) {
        result.putSerializable("country", this.country as Serializable?)
      } else {
        throw UnsupportedOperationException(CountryVanity::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(City::class.java)) {
        result.putParcelable("city", this.city as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(City::class.java)) {
        result.putSerializable("city", this.city as Serializable?)
      } else {
        throw UnsupportedOperationException(City::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(PlaceVanity::class.java)) {
        result.putParcelable("place", this.place as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(PlaceVanity::class.java)) {
        result.putSerializable("place", this.place as Serializable?)
      } else {
        throw UnsupportedOperationException(PlaceVanity::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * Only listId must be non-null. scrollToCard may be null but has no default, so callers must
     * pass it.
     */
    fun placeVanityToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = PlaceVanityToList(listId, scrollToCard, willScrollToFirst, cityId, countryId,
        isProfile)

    fun placeVanityToListsGrid(
      country: CountryVanity?,
      city: City?,
      place: PlaceVanity?
    ): NavDirections = PlaceVanityToListsGrid(country, city, place)

    /**
     * These five factories return the MainDirections result unchanged, so their action ids and
     * keys come from there.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
