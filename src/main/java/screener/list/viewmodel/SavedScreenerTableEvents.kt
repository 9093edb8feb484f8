package screener.list.viewmodel

import modifyscreener.ModifyScreenerParams

/** One-off event: a message to show as a toast. */
class DisplayToastEvent(val message: String)

/** One-off event: open the modify screen of the saved screener. */
class OpenModifyScreenerEvent(val params: ModifyScreenerParams)

/** One-off event: ask before the saved screener is deleted. */
class ShowDeleteWarningEvent

/** One-off event: the sort column of the table changed (the new sort can be saved). */
class ColumnSortChangedEvent
