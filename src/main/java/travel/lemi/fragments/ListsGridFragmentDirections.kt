/*
 * Builds the navigation actions that leave the lists grid. The grid-to-list action is a private
 * argument holder reached only through a factory. The app-wide actions are forwarded unchanged to
 * MainDirections. Callers only ever get plain NavDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

/**
 * Holds only factories, and the private constructor keeps it from being instantiated.
 */
class ListsGridFragmentDirections private constructor() {
    /**
     * As a data class, two actions with equal arguments compare equal. Its defaults match the
     * factory's, so omitted values reach the bundle as false or null.
     */
    private data class ListsGridToList(
        val listId: String,
        val scrollToCard: String?,
        val willScrollToFirst: Boolean = false,
        val cityId: String? = null,
        val countryId: String? = null,
        val isProfile: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.listsGridToList

        /**
         * Builds a new Bundle on each read. Nullable strings are put even when null, so every key
         * is present, and the destination must read them under exactly these mixed snake_case and
         * camelCase names.
         */
        override val arguments: Bundle get() {
            return Bundle().apply {
                putString("list_id", this@ListsGridToList.listId)
                putBoolean("will_scroll_to_first", this@ListsGridToList.willScrollToFirst)
                putString("cityId", this@ListsGridToList.cityId)
                putString("countryId", this@ListsGridToList.countryId)
                putString("scroll_to_card", this@ListsGridToList.scrollToCard)
                putBoolean("isProfile", this@ListsGridToList.isProfile)
            }
        }
    }

    companion object {
        fun listsGridToList(
            listId: String,
            scrollToCard: String?,
            willScrollToFirst: Boolean = false,
            cityId: String? = null,
            countryId: String? = null,
            isProfile: Boolean = false
        ): NavDirections = ListsGridToList(listId, scrollToCard, willScrollToFirst, cityId, countryId, isProfile)

        /**
         * Each remaining factory forwards to the MainDirections action of the same name, passing
         * its arguments as given.
         */
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(
            width: Int,
            height: Int
        ): NavDirections = MainDirections.globalCrop(width, height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
