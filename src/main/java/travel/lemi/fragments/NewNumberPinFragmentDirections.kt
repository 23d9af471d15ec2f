/*
 * Supplies navigation targets from the PIN screen: one screen-specific action with no arguments,
 * plus shortcuts that forward to the global actions in MainDirections with their parameters
 * unchanged.
 */
package travel.lemi.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import travel.lemi.MainDirections
import travel.lemi.R

/**
 * The private constructor leaves the companion functions as the only entry points.
 */
class NewNumberPinFragmentDirections private constructor() {
    companion object {
        fun newNumberPinFragmentPopIncludingEditPhoneNumber(): NavDirections =
            ActionOnlyNavDirections(R.id.newNumberPinFragmentPopIncludingEditPhoneNumber)

        fun globalTerms() = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int) = MainDirections.globalCrop(width,
                height)

        fun globalPrivacy() = MainDirections.globalPrivacy()

        fun globalWeb(url: String) = MainDirections.globalWeb(url)

        fun globalLocationSettins(fromProfile: Boolean = false) =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
