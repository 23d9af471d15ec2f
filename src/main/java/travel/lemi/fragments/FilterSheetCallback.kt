/*
 * Adapts a three-list filter callback onto MapFragment: it stores the lists in the fragment's
 * audience, genre and category fields, re-renders the posts, refreshes the filter count, and then
 * logs an analytics event.
 */
package travel.lemi.fragments

import kotlin.collections.mapOf
import travel.lemi.util.FindsAnalytics

internal class FilterSheetCallback(private val fragment: MapFragment) : (List<String>,
    List<String>, List<String>) -> Unit {
  override fun invoke(
    postsFilter: List<String>,
    showOnlyFilter: List<String>,
    categoryFilter: List<String>
  ) {
    fragment.mAudienceFilters = postsFilter
    fragment.mGenreFilters = showOnlyFilter
    fragment.mCategoryFilters = categoryFilter
    fragment.renderPostsByCurrentFilters()
    fragment.updateFilterCount()
    FindsAnalytics.logEvent("apply_map_filters", mapOf("filters" to
        fragment.mAudienceFilters.toString()))
  }
}
