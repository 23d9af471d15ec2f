/*
 * Exposes only the global navigation actions for the FAQ screen. Each factory forwards its
 * arguments unchanged to MainDirections, and the private constructor stops the class from being
 * instantiated.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.MainDirections

class FaqFragmentDirections private constructor() {
    companion object {
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
                height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
