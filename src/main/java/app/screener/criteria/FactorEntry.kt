package app.screener.criteria

/**
 * One chosen screener criterion: the filter id and its label, the factor it sorts by with that
 * factor's weight (both null when it only filters), the market-data columns it shows and the
 * filter values (empty when it only sorts).
 */
data class FactorEntry(
    val id: String,
    val label: String,
    val dataId: String?,
    val sortOrder: Int?,
    val hmdsColIdSet: Set<Any>?,
    val filterValues: Map<String, String?>
)
