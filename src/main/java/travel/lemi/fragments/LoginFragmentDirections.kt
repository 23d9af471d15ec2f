/*
 * Factory for the navigation actions out of the login host screen. Global actions forward to
 * AuthDirections, and the two login-tab actions carry no arguments.
 */
package travel.lemi.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class LoginFragmentDirections private constructor() {
  companion object {
    fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = AuthDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)

    /**
     * ActionOnlyNavDirections gives the destination an empty argument Bundle, so the target screen
     * receives neither "pos" nor "tabPosition".
     */
    fun loginToLoginEmail(): NavDirections = ActionOnlyNavDirections(R.id.loginToLoginEmail)

    fun loginToLoginPhone(): NavDirections = ActionOnlyNavDirections(R.id.loginToLoginPhone)
  }
}
