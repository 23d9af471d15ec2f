package travel.lemi.models

/**
 * Date header row of the purchase history list, e.g. "March 5, 2024".
 */
data class PurchasedHistoryDate(
    val date: String
) : ListElement
