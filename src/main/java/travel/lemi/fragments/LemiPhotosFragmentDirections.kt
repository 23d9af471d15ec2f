/*
 * Forwards each app-wide navigation action, for terms, crop, privacy, web and location settings,
 * unchanged to MainDirections, so the photos screen can navigate without referencing
 * MainDirections directly.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.MainDirections

class LemiPhotosFragmentDirections private constructor() {
    companion object {
        fun globalTerms(): NavDirections =
            MainDirections.globalTerms()

        fun globalCrop(
            width: Int,
            height: Int
        ): NavDirections = MainDirections.globalCrop(width, height)

        fun globalPrivacy(): NavDirections =
            MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * fromProfile defaults to false and is passed through as given.
         */
        fun globalLocationSettins(fromProfile: Boolean = false):
                NavDirections = MainDirections.globalLocationSettins(fromProfile)
    }
}
