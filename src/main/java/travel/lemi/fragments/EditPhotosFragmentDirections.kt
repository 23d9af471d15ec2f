/*
 * Exposes this screen's outgoing navigation actions; each one returns the matching shared action
 * from MainDirections and passes its arguments through. The private constructor leaves only the
 * companion functions usable.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.MainDirections

class EditPhotosFragmentDirections private constructor() {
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
