package briteza

import zenralio.activity.briteza.BriteZaType

/**
 * Only the bottom-sheet event is mutable, so it can be reset after being shown.
 */
data class BriteZaViewState(
    val list: List<Any>,
    val type: BriteZaType,
    val isSelectAllChecked: Boolean,
    var openAddToWatchlistBottomSheetEvent: QuoteItemsHolder?
)
