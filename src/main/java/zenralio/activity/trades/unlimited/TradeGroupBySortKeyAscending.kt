/*
 * Orders trade groups by the first trade's sortKey, smallest first. Null keys sort first, and an
 * empty group throws.
 */
package zenralio.activity.trades.unlimited

import kotlin.comparisons.compareValues

internal val TradeGroupBySortKeyAscending = Comparator<TradeGroup> { tradeGroup1, tradeGroup2 ->
    compareValues(
        (tradeGroup1.getTrades()[0] as BaseLogic).sortKey(),
        (tradeGroup2.getTrades()[0] as BaseLogic).sortKey()
    )
}
