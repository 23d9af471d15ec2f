/*
 * Builds the navigation requests that leave the lists-privacy tutorial screen. Each request pairs
 * a destination action id with a Bundle of arguments. Callers use only the companion's factory
 * methods, and each returns the plain NavDirections type. Two private data classes carry the list
 * arguments and differ only in the action id they report. The remaining global actions are handed
 * straight to MainDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

/**
 * The private constructor stops instances from being made, so the companion object is the only
 * entry point.
 */
class TutorialListsPrivacyFragmentDirections private constructor() {
  /**
   * Being a data class, two requests with the same six values compare equal.
   */
  private data class TutorialListsPrivacyToList(
    public val listId: String,
    public val scrollToCard: String?,
    public val willScrollToFirst: Boolean = false,
    public val cityId: String? = null,
    public val countryId: String? = null,
    public val isProfile: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.tutorialListsPrivacyToList

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on every read of arguments, so changing a returned bundle never
        // alters a later read.
        val result = Bundle()
        result.putString("list_id", this.listId)
        result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
        // A null city or country id is still stored under its key as a null entry, and the
        // receiving screen must read these exact key spellings, which mix snake_case and
        // camelCase.
        result.putString("cityId", this.cityId)
        result.putString("countryId", this.countryId)
        result.putString("scroll_to_card", this.scrollToCard)
        result.putBoolean("isProfile", this.isProfile)
        return result
      }
  }

  /**
   * Writes the same six keys as TutorialListsPrivacyToList, so both destinations get an identical
   * bundle layout.
   */
  private data class TutorialListsPrivacyToSecondList(
    public val listId: String,
    public val scrollToCard: String?,
    public val willScrollToFirst: Boolean = false,
    public val cityId: String? = null,
    public val countryId: String? = null,
    public val isProfile: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.tutorialListsPrivacyToSecondList

    public override val arguments: Bundle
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

  public companion object {
    /**
     * For example, tutorialListsPrivacyToList("a", null) yields list_id "a", scroll_to_card null,
     * and both flags false.
     */
    public fun tutorialListsPrivacyToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = TutorialListsPrivacyToList(listId, scrollToCard, willScrollToFirst, cityId,
        countryId, isProfile)

    public fun tutorialListsPrivacyToSecondList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = TutorialListsPrivacyToSecondList(listId, scrollToCard, willScrollToFirst,
        cityId, countryId, isProfile)

    /**
     * Passes straight through to MainDirections with no arguments added.
     */
    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = MainDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
