/*
 * Exposes the shared global navigation actions from the web screen, each passing its arguments
 * straight to GlobalNavigationDirections. It has no actions of its own and cannot be instantiated.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections

import travel.lemi.GlobalNavigationDirections

class WebFragmentDirections private constructor() {
  companion object {
    fun globalTerms(): NavDirections = GlobalNavigationDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        GlobalNavigationDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = GlobalNavigationDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = GlobalNavigationDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        GlobalNavigationDirections.globalLocationSettins(fromProfile)
  }
}
