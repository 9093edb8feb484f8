/*
 * Orders trade groups by the first trade's sortKey, largest first. Null keys sort last, and an
 * empty group throws.
 */
package zenralio.activity.trades.unlimited

import kotlin.comparisons.compareValues

internal val TradeGroupBySortKeyDescending = Comparator<TradeGroup> { tradeGroup1, tradeGroup2 ->
    compareValues(
        (tradeGroup2.getTrades()[0] as BaseLogic).sortKey(),
        (tradeGroup1.getTrades()[0] as BaseLogic).sortKey()
    )
}
