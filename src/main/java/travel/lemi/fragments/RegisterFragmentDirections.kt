/*
 * Gives the navigation actions available from the register screen. The two register actions carry
 * no arguments, and the global actions are forwarded unchanged to AuthDirections.
 */
package travel.lemi.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class RegisterFragmentDirections private constructor() {
  companion object {
    /**
     * ActionOnlyNavDirections carries only the action id, with an empty argument Bundle.
     */
    public fun registerToRegisterEmail(): NavDirections =
        ActionOnlyNavDirections(R.id.registerToRegisterEmail)

    public fun registerToRegisterPhone(): NavDirections =
        ActionOnlyNavDirections(R.id.registerToRegisterPhone)

    /**
     * These global entries repeat the ones in RegisterEmailFragmentDirections, so both screens
     * reach the same AuthDirections actions.
     */
    public fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections = AuthDirections.globalCrop(width,
        height)

    public fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
