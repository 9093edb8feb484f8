/*
 * Holds the items, the type and the select-all state; only selectedToBeWatchlistedEvent can be
 * reassigned after construction.
 */
package briteza

import zenralio.activity.briteza.BriteZaType

data class BriteZaViewState(
    val itemList: List<Any>,
    val briteZaType: BriteZaType,
    val isSelectAllChecked: Boolean,
    var selectedToBeWatchlistedEvent: QuoteItemsHolder?
)
