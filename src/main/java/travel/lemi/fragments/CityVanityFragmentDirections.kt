/*
 * Builds the navigation requests that leave the city vanity screen. Each companion factory wraps
 * its arguments in a private data class. That class implements NavDirections: actionId names a
 * navigation action, and the arguments getter packs the stored values into a fresh Bundle under
 * fixed keys. Callers only ever see the NavDirections interface. The global* factories delegate to
 * MainDirections, so those shared routes are defined in one place.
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

class CityVanityFragmentDirections private constructor() {
  /**
   * Holds the six values for the list action. Because it is a data class, two instances with
   * identical values compare equal.
   */
  private data class CityVanityToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.cityVanityToList

    /**
     * Builds a new Bundle on every read. Null cityId, countryId or scrollToCard are stored as null
     * entries rather than left out, so every key is present. The keys mix snake_case and
     * camelCase, and each must match what the receiving screen reads.
     */
    override val arguments: Bundle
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
   * Carries up to three optional model objects, and any or all of them may be null.
   */
  private data class CityVanityToListsGrid(
    val country: CountryVanity?,
    val city: City?,
    val place: PlaceVanity?
  ) : NavDirections {
    override val actionId: Int = R.id.cityVanityToListsGrid

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is preferred over Serializable. The check looks at the declared class, not
        // the runtime value, so the same branch runs for every instance, and a null value is still
        // written under its key. A class that implements neither interface throws
        // UnsupportedOperationException only when arguments is read, not when the object is
        // constructed.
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
     * Defaults let callers pass only the first two values. For example, cityVanityToList("abc",
     * null) produces will_scroll_to_first false, isProfile false and null cityId and countryId.
     */
    fun cityVanityToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = CityVanityToList(listId, scrollToCard, willScrollToFirst,
        cityId, countryId, isProfile)

    fun cityVanityToListsGrid(
      country: CountryVanity?,
      city: City?,
      place: PlaceVanity?
    ): NavDirections = CityVanityToListsGrid(country, city, place)

    /**
     * These global factories return the MainDirections results unchanged, so their action ids and
     * argument keys are decided there.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
