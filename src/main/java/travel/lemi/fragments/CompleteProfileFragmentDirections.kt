/*
 * Builds the navigation actions that lead out of the profile-completion screen. Two actions are
 * local: one carries a location string and a filter flag in a Bundle, and the other has no
 * arguments. The remaining factories forward to AuthDirections global actions, so callers can
 * reach them through this class as well. The private constructor leaves the companion factories as
 * the only way in.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class CompleteProfileFragmentDirections private constructor() {
  private data class CompleteProfileToCitySearch(
    val location: String,
    val filterCities: Boolean = false
  ) : NavDirections {
    /**
     * The action id comes from the generated R.id constants.
     */
    override val actionId: Int = R.id.completeProfileToCitySearch

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read; filterCities is always written, so the destination
        // sees false when the caller omitted it.
        val result = Bundle()
        result.putString("location", this.location)
        result.putBoolean("filterCities", this.filterCities)
        return result
      }
  }

  companion object {
    fun completeProfileToCitySearch(location: String, filterCities: Boolean = false):
        NavDirections = CompleteProfileToCitySearch(location, filterCities)

    fun completeProfileToLocationAccess(): NavDirections =
        ActionOnlyNavDirections(R.id.completeProfileToLocationAccess)

    /**
     * These delegate unchanged to AuthDirections, so their ids and argument keys are defined
     * there.
     */
    fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = AuthDirections.globalCrop(
        width, height)

    fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
