/*
 * Gives this screen access to app-wide navigation actions by passing each call on to
 * MainDirections, so callers get the same NavDirections objects. The private constructor leaves
 * the companion functions as the only entry points.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections

import travel.lemi.MainDirections

class TranslationImprovementFragmentDirections private constructor() {
  companion object {
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false when the caller omits it.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
