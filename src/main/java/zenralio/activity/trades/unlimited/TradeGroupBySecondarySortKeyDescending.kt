/*
 * Orders trade groups by the first trade's secondarySortKey, largest first. Groups with null keys
 * sort last, and an empty group throws.
 */
package zenralio.activity.trades.unlimited

import kotlin.comparisons.compareValues

internal val TradeGroupBySecondarySortKeyDescending = Comparator<TradeGroup> { tradeGroup1, tradeGroup2 ->
    compareValues(
        (tradeGroup2.getTrades()[0] as BaseLogic).secondarySortKey(),
        (tradeGroup1.getTrades()[0] as BaseLogic).secondarySortKey()
    )
}
