/*
 * Creates the actions that leave the discover screen. discoverToFeed puts a showThanksDialog flag
 * in its bundle, discoverToLists carries no arguments, and the global actions delegate to
 * MainDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

public class DiscoverFragmentDirections private constructor() {
  private data class DiscoverToFeed(
    public val showThanksDialog: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.discoverToFeed

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The flag is always written, so the feed receives false unless the caller passes true.
        result.putBoolean("showThanksDialog", this.showThanksDialog)
        return result
      }
  }

  public companion object {
    public fun discoverToFeed(showThanksDialog: Boolean = false): NavDirections =
        DiscoverToFeed(showThanksDialog)

    /**
     * Only the action id is needed here, so ActionOnlyNavDirections supplies an empty argument
     * bundle.
     */
    public fun discoverToLists(): NavDirections =
        ActionOnlyNavDirections(R.id.discoverToLists)

    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
