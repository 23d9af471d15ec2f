/*
 * Offers only the app-wide actions from the group-member success screen, and each one hands off to
 * MainDirections. The private constructor stops instances from being made.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.MainDirections

class GroupMemberSuccessFragmentDirections private constructor() {
  companion object {
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * The default of false applies when no fromProfile is given.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
