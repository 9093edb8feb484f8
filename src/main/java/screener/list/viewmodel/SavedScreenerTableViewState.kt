package screener.list.viewmodel

import app.screener.state.ListLoadingState
import app.screener.state.RecordHourglassState
import calraria.ColumnWidthData
import utils.RequestState

/**
 * Plain vals describe what to draw and change only through copy. The nullable vars are one-off
 * events: non-null means pending, and the consumer sets each back to null after handling so the
 * same state object does not fire it again.
 */
data class SavedScreenerTableViewState(
        val title: String,
        val requestState: RequestState,
        val tableRowList: List<zenralio.activity.screenersv2.list.IScreenerListItem>,
        val headerList: List<zenralio.shared.ui.calraria.celladapter.ITableCell>,
        val columnWidthData: ColumnWidthData?,
        val resultCountString: String?,
        val generatedTimeStampString: String?,
        val rowsEmpty: Boolean,

        // Whether the Modify button is shown
        val showModifyButton: Boolean,

        // Number of pinned columns
        val pinnedColumnCount: Int,

        // Events follow
        var openContractDetailsEvent: RecordHourglassState?,

        // Scrolls the table back to the beginning
        var scrollToBeginningEvent: ListLoadingState?,

        // One-off Toast message to display
        var displayToastEvent: DisplayToastEvent?,

        // Opens the Modify Screener screen
        var openModifyScreenerScreenEvent: OpenModifyScreenerEvent?,

        // Request state of deleting a screener
        var deleteRequestStateChangedEvent: LoadingState?,

        // Request state of saving a new screener column sort
        var savingNewColumnSortRequestStateChangedEvent: LoadingState?,

        var showDeleteScreenerWarningDialogEvent: ShowDeleteWarningEvent?,

        var columnSortChangedEvent: ColumnSortChangedEvent?,
)
