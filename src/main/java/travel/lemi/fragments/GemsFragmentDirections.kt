/*
 * Builds the NavDirections that leave the gems screen. gemsToWeb packs its url into the argument
 * bundle, and gemsToMarket carries no arguments. The global functions delegate to MainDirections
 * so this screen can trigger app-wide actions.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

/**
 * The private constructor leaves the companion functions as the only entry points.
 */
public class GemsFragmentDirections private constructor() {
  private data class GemsToWeb(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.gemsToWeb

    override val arguments: Bundle
      get() {
        // A new Bundle is built on each read of arguments, so callers never share one instance.
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  public companion object {
    public fun gemsToMarket(): NavDirections = ActionOnlyNavDirections(R.id.gemsToMarket)

    public fun gemsToWeb(url: String): NavDirections = GemsToWeb(url)

    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = MainDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile is false when the caller omits it.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
