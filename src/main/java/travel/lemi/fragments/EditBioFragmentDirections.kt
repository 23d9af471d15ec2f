/*
 * Gives the bio editor its global navigation actions. Each function passes its arguments unchanged
 * to the matching MainDirections action, and the private constructor leaves the companion object
 * as the only entry point.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections

import travel.lemi.MainDirections

class EditBioFragmentDirections private constructor() {
  companion object {
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * When fromProfile is omitted it defaults to false.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
