/*
 * Wraps one PurchaseHistory so it can be held as a ListElement.
 */
package travel.lemi.models

data class PurchasedHistoryItem(
    val purchase: PurchaseHistory
) : ListElement
