/*
 * Builds navigation actions for leaving the location-access screen: one local action that carries
 * a fromProfile flag in its Bundle, plus global actions handed on unchanged to AuthDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class LocationAccessFragmentDirections private constructor() {
  private data class LocationAccessToLocationSettings(
    val fromProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.locationAccessToLocationSettings

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // LocationSettingsFragmentArgs reads this same key and falls back to false when it is
        // absent, so both sides must keep the spelling identical.
        result.putBoolean("fromProfile", this.fromProfile)
        return result
      }
  }

  companion object {
    fun locationAccessToLocationSettings(fromProfile: Boolean = false): NavDirections =
        LocationAccessToLocationSettings(fromProfile)

    fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = AuthDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
