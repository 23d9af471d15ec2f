/*
 * Builds the navigation actions that leave the welcome screen, each as a NavDirections value
 * pairing an action id with its argument Bundle. The companion factories return the private data
 * classes only as NavDirections. The location-access action carries no arguments, and the global*
 * factories hand their parameters unchanged to AuthDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

/**
 * The private constructor means no instance is ever made; callers use only the companion
 * factories.
 */
class WelcomeFragmentDirections private constructor() {
  private data class WelcomeToRegister(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.welcomeToRegister

    /**
     * A fresh Bundle is built on every read, so callers never share or mutate one held by this
     * object.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key "tabPosition" is what the destination reads; with the default it carries 0.
        result.putInt("tabPosition", this.tabPosition)
        return result
      }
  }

  private data class WelcomeToLogin(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.welcomeToLogin

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("tabPosition", this.tabPosition)
        return result
      }
  }

  companion object {
    fun welcomeToRegister(tabPosition: Int = 0): NavDirections = WelcomeToRegister(tabPosition)

    fun welcomeToLogin(tabPosition: Int = 0): NavDirections = WelcomeToLogin(tabPosition)

    fun welcomeToLocationAccess(): NavDirections =
        ActionOnlyNavDirections(R.id.welcomeToLocationAccess)

    fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = AuthDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
