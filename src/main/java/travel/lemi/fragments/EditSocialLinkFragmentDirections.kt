/*
 * Gives this screen the main graph's global navigation actions by passing every call unchanged to
 * MainDirections, so each action builds the same NavDirections there; the private constructor
 * leaves only the companion functions usable.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections

import travel.lemi.MainDirections

class EditSocialLinkFragmentDirections private constructor() {
    companion object {
        fun globalTerms(): NavDirections =
                MainDirections.globalTerms()

        fun globalCrop(
                width: Int,
                height: Int
        ): NavDirections = MainDirections.globalCrop(
        width,
        height
        )

        fun globalPrivacy(): NavDirections =
                MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections =
                MainDirections.globalWeb(
        url
        )

        /**
         * fromProfile defaults to false when the caller omits it.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(
        fromProfile
        )
    }
}
