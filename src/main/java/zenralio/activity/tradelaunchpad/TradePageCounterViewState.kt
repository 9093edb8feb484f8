/*
 * Carries the four counter strings for the trade page, replaced by copy on each update; toString
 * prints all four fields under a fragment view-state label.
 */
package zenralio.activity.tradelaunchpad

data class TradePageCounterViewState(
    val orderCountStr: String,
    val tradeCountStr: String,
    val itmOptionCountStr: String?,
    val recurringInvestmentCountStr: String?,
) {

    override fun toString(): String {
        return "TradePageCounterFragmentViewState(orderCountStr=$orderCountStr, " +
                "tradeCountStr=$tradeCountStr, " +
                "itmOptionCountStr=$itmOptionCountStr, " +
                "recurringInvestmentCountStr=$recurringInvestmentCountStr)"
    }
}
