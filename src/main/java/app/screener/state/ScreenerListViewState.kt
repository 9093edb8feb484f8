/*
 * Bundles what the screener list screen renders: selectable screener items, table rows and
 * headers, criteria chips, and loading, error and empty flags. The trailing var fields are
 * nullable events, so one can be cleared in place while the display fields stay fixed.
 */
package app.screener.state

import calraria.ColumnWidthData
import zenralio.activity.screenersv2.list.IScreenerCriteriaPillItem
import zenralio.activity.screenersv2.list.IScreenerListItem
import zenralio.shared.ui.calraria.celladapter.ITableCell

/**
 * As a data class, equals and copy also cover the event fields, so two states that differ only in
 * a pending event are unequal.
 */
data class ScreenerListViewState(
    val selectableScreenerItems: List<SelectableScreenerItem>,
    val tableRows: List<IScreenerListItem>,
    val headers: List<ITableCell>,
    val columnWidthData: ColumnWidthData?,
    val criteriaChips: List<IScreenerCriteriaPillItem>,
    val isError: Boolean,
    val isLoading: Boolean,
    val resultCountString: String?,
    val generatedTimeStampString: String?,
    val isEmpty: Boolean,
    val pinnedColumnCount: Int,

    var openContractDetailsEvent: RecordHourglassState?,
    var openBriteZaEvent: ParamsHolder?,
    var openCriteriaScreenEvent: ScreenerSelectionWithType?,
    var openAddCriteriaBottomSheetEvent: ScreenerSelection?,
    var openScreenerIndustrySelectorEvent: Token?,
    var scrollToBeginningEvent: ListLoadingState?,
    var openSaveScreenerDialogEvent: PrefillState?
)
