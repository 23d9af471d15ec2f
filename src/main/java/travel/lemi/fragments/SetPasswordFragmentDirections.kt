/*
 * Supplies navigation directions for the set-password screen: one action of its own that carries
 * no arguments, plus global actions that each delegate to AuthDirections, so callers on this
 * screen can reach them through this class.
 */
package travel.lemi.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class SetPasswordFragmentDirections private constructor() {
  companion object {
    fun setPasswordToMain(): NavDirections = ActionOnlyNavDirections(R.id.setPasswordToMain)

    fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        AuthDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    /**
     * fromProfile defaults to false and is passed unchanged to
     * AuthDirections.globalLocationSettins.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
