package app.sort

import trades.TradeSortMethod

/**
 * The sort method chosen for the trades list. Non-null options mark a pick that the sort sheet
 * has not handled yet.
 */
data class SortSelection(
    var sortMethod: TradeSortMethod,
    var options: SortOptions? = null
)
