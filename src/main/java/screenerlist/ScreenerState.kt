package screenerlist

import utils.RequestState
import zenralio.activity.screenersv2.savedscreeners.UISavedScreener

/**
 * State of the saved screeners list. error and status are one-off events, cleared in place once
 * shown.
 */
data class ScreenerState(
    val state: RequestState,
    val selvetro: List<UISavedScreener>,
    var error: ListRefresh?,
    var status: ScreenerTableData?
) {
    /** The same fields under the names the saved screeners page reads. */
    val requestState: RequestState get() = state
    val items: List<UISavedScreener> get() = selvetro
    val tableData: ScreenerTableData? get() = status
    val scrollToTop: ListRefresh? get() = error
}
