/*
 * Formats prices with a currency prefix and shortens large gem counts into K or M forms.
 */
package travel.lemi.util

import java.text.NumberFormat
import java.util.Locale

class FormattedAmount{
    companion object {
        fun formatCurrency(currency: String, price: Float): String {
            // Only whole prices get comma grouping: 1234.0 gives "1,234", but 1234.5 gives
            // "1234.50" with two decimals and no grouping.
            return if (price % 1 != 0.0f) { // Check if the price has decimals
                val priceString = String.format(Locale.US, "%.2f", price)
                "${getCurrencySymbol(currency)}$priceString"
            } else {
                "${getCurrencySymbol(currency)}${formatWithCommas(price.toInt())}"
            }
        }

        fun formatWithCommas(amount: Int): String {
            val formatter = NumberFormat.getNumberInstance(Locale.US)
            return formatter.format(amount)
        }

        /**
         * Unlisted codes are returned as-is, so "CHF" and 12 give "CHF12" with no space.
         */
        fun getCurrencySymbol(currency: String): String {
            return when (currency) {
                "USD" -> "$"
                "GBP" -> "£"
                "AUD" -> "A$"
                "NZD" -> "NZ$"
                "CAD" -> "C$"
                "SGD" -> "S$"
                "HKD" -> "HK$"
                "JPY" -> "¥"
                "EUR" -> "€"
                "KRW" -> "₩"
                "THB" -> "฿"
                "MYR" -> "RM"
                "PHP" -> "₱"
                "VND" -> "₫"
                else -> currency
            }
        }

        /**
         * Integer division truncates: 12,345 gives "12K", 9,999,999 gives "9999K", and 10,000,000
         * gives "10M".
         */
        fun getFormattedGem(count: Long): String {
            return when {
                count >= 10000000 -> {
                    return "${count / 1000000}M"
                }
                count >= 10000 -> {
                    return "${count / 1000}K"
                }
                else -> count.toString()
            }
        }
    }
}
