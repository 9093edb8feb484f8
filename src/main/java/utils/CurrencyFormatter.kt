package utils

/** An amount with its currency: "USD 1,234.50" (the amount alone without a currency; "" without an amount). */
object CurrencyFormatter {
    @JvmStatic
    fun formatText(currency: String?, amount: String?): String {
        if (amount.isNullOrEmpty()) return ""
        return if (currency.isNullOrEmpty()) amount else "$currency $amount"
    }
}
