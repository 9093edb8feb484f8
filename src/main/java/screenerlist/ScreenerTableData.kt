package screenerlist

/**
 * One-off event: open the results table of the saved screener with this id and name.
 */
data class ScreenerTableData(val tableId: String, val tableName: String)
