/*
 * Paged result holding SeeAllListCollection data with count, limit and page values.
 */
package travel.lemi.models

data class SeeAllList(
    val count: Int,
    val data: List<SeeAllListCollection>,
    val limit: Int,
    val page: Int
)
