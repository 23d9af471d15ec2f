/*
 * Gives this screen its navigation targets by forwarding each call to the matching global action
 * in MainDirections. The private constructor leaves only the companion functions, and fromProfile
 * defaults to false.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections

import travel.lemi.MainDirections

class EditEmailFragmentDirections private constructor() {
    companion object {
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections =
            MainDirections.globalCrop(width, height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        fun globalLocationSettins(fromProfile: Boolean= false): NavDirections =
            MainDirections.globalLocationSettins(fromProfile)

    }
}
