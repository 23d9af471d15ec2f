/*
 * Forwards five global actions unchanged to MainDirections. The screen has no actions of its own,
 * and the private constructor leaves the companion functions as the only way to use the class.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.MainDirections

class StyleGuideFragmentDirections private constructor() {
  companion object {
    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
