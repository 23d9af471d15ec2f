package travel.lemi.util

/**
 * An amount given as text, with the symbol of its currency code, e.g. ("12.5", "USD") gives "$12.50".
 */
fun formatToCurrency(amount: String, currency: String): String =
    FormattedAmount.formatCurrency(currency, amount.toFloat())
