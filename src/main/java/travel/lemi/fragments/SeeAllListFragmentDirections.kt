/*
 * Builds the navigation targets reachable from the see-all fragment. These are one action to the
 * list screen and several global actions passed through to MainDirections. The private constructor
 * leaves the companion factory functions as the only way in.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class SeeAllListFragmentDirections private constructor() {
  /**
   * Each read of arguments builds a fresh Bundle. Its keys mix list_id, will_scroll_to_first and
   * scroll_to_card with cityId, countryId and isProfile, and they must match the destination's
   * argument names. For the call in SeeAllListFragment, the bundle holds list_id set to the tapped
   * list's _id, both booleans false and three null strings.
   */
  private data class SeeAllListToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.seeAllListToList

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putString("list_id", this.listId)
        result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
        result.putString("cityId", this.cityId)
        result.putString("countryId", this.countryId)
        result.putString("scroll_to_card", this.scrollToCard)
        result.putBoolean("isProfile", this.isProfile)
        return result
      }
  }

  companion object {
    fun seeAllListToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = SeeAllListToList(listId, scrollToCard, willScrollToFirst, cityId, countryId,
        isProfile)

    /**
     * The global actions forward their parameters unchanged, so they behave the same from any
     * fragment that exposes them.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
