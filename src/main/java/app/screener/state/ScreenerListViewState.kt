package app.screener.state

import calraria.ColumnWidthData

/**
 * The var ...Event fields are nullable and mutable, so one can be set to null once handled. Data
 * class equality and copy include them.
 */
data class ScreenerListViewState(
    val selectableScreenerItemList: List<SelectableScreenerItem>,
    val tableRowList: List<Any>,
    val headerList: List<Any>,
    val columnWidthData: ColumnWidthData?,
    val criteriaChipList:List<Any>,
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
