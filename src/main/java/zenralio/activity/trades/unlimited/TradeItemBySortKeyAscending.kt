/*
 * Orders trades by sortKey, smallest first; compareValues puts trades with null keys first.
 */
package zenralio.activity.trades.unlimited

import kotlin.comparisons.compareValues

internal val TradeItemBySortKeyAscending = Comparator<BaseLogic> { tradeItem1, tradeItem2 ->
    compareValues(tradeItem1.sortKey(), tradeItem2.sortKey())
}
