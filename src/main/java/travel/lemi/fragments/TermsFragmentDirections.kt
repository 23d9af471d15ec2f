/*
 * Offers the same five global actions as the other screens' direction holders, but forwards each
 * to GlobalNavigationDirections instead of MainDirections. The class has no local actions, and its
 * private constructor leaves the companion as the only entry point.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.GlobalNavigationDirections

class TermsFragmentDirections private constructor() {
  companion object {
    public fun globalTerms(): NavDirections = GlobalNavigationDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections =
        GlobalNavigationDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = GlobalNavigationDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = GlobalNavigationDirections.globalWeb(url)

    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        GlobalNavigationDirections.globalLocationSettins(fromProfile)
  }
}
