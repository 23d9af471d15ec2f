/*
 * Builds navigation requests for leaving the all-lists screen, exposed only through companion
 * factories because the constructor is private. The list action carries its arguments in a Bundle,
 * while the global actions are passed straight through from MainDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class AllListsFragmentDirections private constructor() {
  private data class AllListsToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.allListsToList

    /**
     * A new Bundle is built on every read, so each caller gets its own copy. Null cityId,
     * countryId or scrollToCard are still stored under their keys as null values.
     */
    override val arguments: Bundle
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
    /**
     * Defaults mean allListsToList("x", null) sends will_scroll_to_first and isProfile as false,
     * and both ids as null.
     */
    fun allListsToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = AllListsToList(listId, scrollToCard, willScrollToFirst, cityId, countryId,
        isProfile)

    /**
     * These global actions add nothing here and forward their arguments unchanged.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
