package zenralio.activity.contractdetails

import android.content.Context
import java.util.Locale
import kotlin.math.abs

/**
 * The P&L texts of the contract details: a signed amount in the P&L currency (its symbol before,
 * else its code after), or a signed percent. Without the values a text needs it is empty.
 */
object PnLFormatter {

    /** Realized P&L: the amount, or the percent the server gives with it. */
    @JvmStatic
    fun formatPnL(context: Context, size: Double?, pnl: Double?, pnlPercent: Double?, mode: ContractDetailsPnLMode,
                  currencySymbol: String?, baseCurrCode: String?): String =
        if (mode == ContractDetailsPnLMode.PERCENT) percent(pnlPercent) else amount(pnl, currencySymbol, baseCurrCode)

    /**
     * Unrealized P&L: the amount, or its percent of what the position cost: the position's value at
     * the last price less the unrealized P&L (size x last price - P&L).
     */
    @JvmStatic
    fun formatUnrealized(context: Context, size: Double?, unrealizedPnl: Double?, lastPrice: Double?, mode: ContractDetailsPnLMode,
                         currencySymbol: String?, baseCurrCode: String?): String {
        if (mode == ContractDetailsPnLMode.ABSOLUTE) {
            return amount(unrealizedPnl, currencySymbol, baseCurrCode)
        }
        if (size == null || unrealizedPnl == null || lastPrice == null) {
            return ""
        }
        val cost = size * lastPrice - unrealizedPnl
        return if (cost == 0.0) "" else percent(unrealizedPnl / abs(cost) * 100)
    }

    /** A position's unrealized P&L as the server sends it (text): the amount, or the server's percent. */
    @JvmStatic
    fun formatUnrealizedPnl(context: Context, currencySymbol: String?, unrealizedPnl: String?, pnlPercent: String?,
                            mode: ContractDetailsPnLMode, statusCode: Int, baseCurrCode: String?): String =
        formatPnL(context, null, number(unrealizedPnl), number(pnlPercent), mode, currencySymbol, baseCurrCode)

    /** A position's daily P&L (text): the amount; the server sends no percent of it (the expiry is not shown). */
    @JvmStatic
    fun formatDailyPnl(context: Context, currencySymbol: String?, dailyPnl: String?, expiry: String?,
                       mode: ContractDetailsPnLMode, statusCode: Int, baseCurrCode: String?): String =
        amount(number(dailyPnl), currencySymbol, baseCurrCode)

    private fun number(text: String?): Double? = zenralio.shared.util.BaseUIUtil.parseDouble(text)

    private fun sign(value: Double): String = if (value > 0) "+" else if (value < 0) "-" else ""

    private fun amount(value: Double?, currencySymbol: String?, baseCurrCode: String?): String {
        if (value == null) {
            return ""
        }
        val number = String.format(Locale.US, "%,.2f", abs(value))
        return if (!currencySymbol.isNullOrEmpty()) sign(value) + currencySymbol + number
        else sign(value) + number + (if (baseCurrCode.isNullOrEmpty()) "" else " $baseCurrCode")
    }

    private fun percent(value: Double?): String =
        if (value == null) "" else sign(value) + String.format(Locale.US, "%.2f%%", abs(value))
}
