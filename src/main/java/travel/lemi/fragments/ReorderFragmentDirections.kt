/*
 * Gives the reorder screen the app-wide navigation actions, passing each call unchanged to
 * MainDirections; with the private constructor, only the companion functions can be used.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.MainDirections

@Suppress("unused")
class ReorderFragmentDirections private constructor() {
    companion object {
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections =
            MainDirections.globalCrop(width, height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * If the caller omits fromProfile, false is passed through.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
            MainDirections.globalLocationSettins(fromProfile)
    }
}
