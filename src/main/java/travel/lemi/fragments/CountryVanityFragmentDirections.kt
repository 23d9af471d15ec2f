/*
 * Builds the NavDirections that move away from the country screen. Two private action classes each
 * pair a destination id with a Bundle of arguments, and the companion's factory functions return
 * them typed only as NavDirections. The Bundle is rebuilt on each read of arguments, so it always
 * reflects the immutable fields. The global actions are forwarded to MainDirections unchanged.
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

/**
 * The private constructor leaves the companion's functions as the only way to use this class.
 */
class CountryVanityFragmentDirections private constructor() {
    /**
     * Only listId and scrollToCard lack defaults, and scrollToCard may be null.
     */
    private data class CountryVanityToList(
        val listId: String,
        val scrollToCard: String?,
        val willScrollToFirst: Boolean = false,
        val cityId: String? = null,
        val countryId: String? = null,
        val isProfile: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.countryVanityToList

        /**
         * The keys mix snake case and camel case, so the receiving screen has to read exactly
         * these strings. Null strings are still stored, so each key is always present.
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

    private data class CountryVanityToListsGrid(
        val country: CountryVanity?,
        val city: City?,
        val place: PlaceVanity?
    ) : NavDirections {
        override val actionId: Int = R.id.countryVanityToListsGrid

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The model class is checked at run time, and Parcelable wins if it implements
                // both interfaces. A null value is still written under its key. If neither
                // interface applies, every read of arguments throws, even when the value itself is
                // null.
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
         * The defaults match those of the data class, so countryVanityToList("a", null) yields
         * willScrollToFirst false, isProfile false and both ids null.
         */
        fun countryVanityToList(
            listId: String,
            scrollToCard: String?,
            willScrollToFirst: Boolean = false,
            cityId: String? = null,
            countryId: String? = null,
            isProfile: Boolean = false
        ): NavDirections = CountryVanityToList(
            listId,
            scrollToCard,
            willScrollToFirst,
            cityId,
            countryId,
            isProfile
        )

        /**
         * Any of the three models may be null, for example when only a city is known.
         */
        fun countryVanityToListsGrid(
            country: CountryVanity?,
            city: City?,
            place: PlaceVanity?
        ): NavDirections = CountryVanityToListsGrid(
            country,
            city,
            place
        )

        /**
         * These forwarders let code that holds only this screen's directions reach the app-wide
         * actions without importing MainDirections.
         */
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
                height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * fromProfile defaults to false here just as it does at the call site of MainDirections,
         * so callers may omit it.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
