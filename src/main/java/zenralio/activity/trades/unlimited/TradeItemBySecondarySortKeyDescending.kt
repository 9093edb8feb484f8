/*
 * Orders trades by secondarySortKey, largest first; compareValues puts trades with null keys last.
 */
package zenralio.activity.trades.unlimited

import kotlin.comparisons.compareValues

internal val TradeItemBySecondarySortKeyDescending = Comparator<BaseLogic> { tradeItem1, tradeItem2 ->
    compareValues(tradeItem2.secondarySortKey(), tradeItem1.secondarySortKey())
}
