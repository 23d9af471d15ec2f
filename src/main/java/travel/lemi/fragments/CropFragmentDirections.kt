/*
 * A non-instantiable holder whose companion forwards each navigation call unchanged to
 * GlobalNavigationDirections, so this fragment can reach the global routes through its own name.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.GlobalNavigationDirections

class CropFragmentDirections private constructor() {
  companion object {
    fun globalTerms(): NavDirections = GlobalNavigationDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = GlobalNavigationDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = GlobalNavigationDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = GlobalNavigationDirections.globalWeb(url)

    /**
     * fromProfile defaults to false when callers omit it.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        GlobalNavigationDirections.globalLocationSettins(fromProfile)
  }
}
