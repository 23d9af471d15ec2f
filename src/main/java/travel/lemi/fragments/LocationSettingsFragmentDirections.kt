/*
 * Builds navigation actions for leaving the location settings screen. A local action to city
 * search packs a required location string and an optional filterCities flag into its Bundle.
 * Global actions are passed through to GlobalNavigationDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.GlobalNavigationDirections
import travel.lemi.R

class LocationSettingsFragmentDirections private constructor() {
  private data class LocationAccessToCitySearch(
    val location: String,
    val filterCities: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.locationAccessToCitySearch

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // location is non-null on this side, so the bundle always gets a string under this key,
        // and filterCities is false unless the caller passes true.
        result.putString("location", this.location)
        result.putBoolean("filterCities", this.filterCities)
        return result
      }
  }

  companion object {
    fun locationAccessToCitySearch(location: String, filterCities: Boolean = false): NavDirections =
        LocationAccessToCitySearch(location, filterCities)

    fun globalTerms(): NavDirections = GlobalNavigationDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        GlobalNavigationDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = GlobalNavigationDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = GlobalNavigationDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        GlobalNavigationDirections.globalLocationSettins(fromProfile)
  }
}
