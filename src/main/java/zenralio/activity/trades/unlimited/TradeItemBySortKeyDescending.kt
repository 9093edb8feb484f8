/*
 * Orders trades by sortKey, largest first; compareValues puts trades with null keys last.
 */
package zenralio.activity.trades.unlimited

import kotlin.comparisons.compareValues

internal val TradeItemBySortKeyDescending = Comparator<BaseLogic> { tradeItem1, tradeItem2 ->
    compareValues(tradeItem2.sortKey(), tradeItem1.sortKey())
}
