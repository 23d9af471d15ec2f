/*
 * Builds the navigation actions available from BookmarksFragment. bookmarksToListFragment wraps
 * its parameters in a private NavDirections data class. That class's arguments getter packs them
 * into a fresh Bundle on every access. The global functions only forward to MainDirections. The
 * private constructor leaves the companion object as the only way to obtain these actions.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class BookmarksFragmentDirections private constructor() {
    private data class BookmarksToListFragment(
        val listId: String,
        val scrollToCard: String?,
        val willScrollToFirst: Boolean = false,
        val cityId: String? = null,
        val countryId: String? = null,
        val isProfile: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.bookmarksToListFragment
        override val arguments: Bundle
            get() {
                val result = Bundle()
            // Keys mix snake_case and camelCase and must match the destination's argument names
            // exactly; null strings are stored as null entries.
            result.putString("list_id", this.listId)
                result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
                result.putString("cityId", this.cityId)
                result.putString("countryId", this.countryId)
                result.putString("scroll_to_card", this.scrollToCard)
                result.putBoolean("isProfile", this.isProfile)
                return result
            }
    }

    companion object {
        /**
         * Only listId and scrollToCard have no defaults; BookmarksFragment passes listId, null,
         * false, null, null and leaves isProfile at false.
         */
        public fun bookmarksToListFragment(
            listId: String,
            scrollToCard: String?,
            willScrollToFirst: Boolean = false,
            cityId: String? = null,
            countryId: String? = null,
            isProfile: Boolean = false
        ): NavDirections =
                BookmarksToListFragment(listId, scrollToCard, willScrollToFirst, cityId, countryId, isProfile)

        public fun globalTerms(): NavDirections = MainDirections.globalTerms()

        public fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width, height)

        public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
