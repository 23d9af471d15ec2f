/*
 * Builds the navigation targets reachable from the web screen. Only the move to the profile is a
 * local action carrying a boolean; the other factories hand back the global actions from
 * MainDirections. The class cannot be instantiated, so callers use the companion functions.
 */
package travel.lemi.fragments

import android.os.Bundle

import androidx.navigation.NavDirections

import travel.lemi.MainDirections
import travel.lemi.R

class WebNativeFragmentDirections private constructor() {
  private data class WebNativeToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.webNativeToProfile

    /**
     * A new Bundle is built on each read, holding the flag under the key "isUniversalPersonal".
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
        return result
      }
  }

  companion object {
    fun webNativeToProfile(isUniversalPersonal: Boolean): NavDirections =
        WebNativeToProfile(isUniversalPersonal)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false when callers omit it.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
