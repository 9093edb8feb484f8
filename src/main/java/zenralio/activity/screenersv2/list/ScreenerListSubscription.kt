/*
 * Holds and publishes the view state for one predefined screener category shown as a tab. On
 * construction it reads the category's scanners from the predefined metadata and builds a row of
 * selectable items, with the first scanner selected and an industries item added when the category
 * has more sectors. It then creates the list manager, seeds a loading state and starts a refresh.
 * User actions update the local selection and criteria, then go to the manager or its logic, which
 * call back into onStateChanged and onRowUpdated to copy results into the MutableStateFlow.
 * One-shot UI events travel as fields of the state and are cleared by the matching clear methods.
 */
package zenralio.activity.screenersv2.list

import zenralio.activity.briteza.BriteZaType
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaScreenType
import zenralio.activity.screenersv2.list.subscriptionlogic.Filter
import zenralio.activity.screenersv2.list.subscriptionlogic.ScreenerListSubscriptionLogic
import zenralio.app.R
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.ui.calraria.celladapter.CellAdapter
import briteza.BriteZaFragmentParams
import screener.industry.ScreenerCriteriaResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.resources.AndroidResources
import app.screener.criteria.FactorEntry
import app.screener.criteria.FilterRow
import app.screener.criteria.FilterStateList
import app.screener.state.ListLoadingState
import app.screener.state.ParamsHolder
import app.screener.state.PrefillState
import app.screener.state.RecordHourglassState
import app.screener.state.ScreenerListSubscriptionManager
import app.screener.state.ScreenerListViewState
import app.screener.state.ScreenerSelection
import app.screener.state.ScreenerSelectionWithType
import app.screener.state.SelectableScreenerItem
import app.screener.state.Token
import selvetro.SelvetroManager
import app.tabs.TabSubscription
import app.tabs.TabSubscriptionContainer
import utils.RequestState
import viewport.DefaultViewPortDataHolder
import viewport.ViewPortDataHolder

/**
 * Implements several adapter, logic and tab listener interfaces so that those collaborators call
 * back into this one object; viewport position calls are forwarded to viewPortDataHolder.
 */
class ScreenerListSubscription(
    key: SubscriptionKey,
    categoryName: String,
    tabSubscriptionContainer: TabSubscriptionContainer,
    private val viewPortDataHolder: ViewPortDataHolder = DefaultViewPortDataHolder()
) : ActivityBaseHolder(key), ScreenerListAdapter.RowClickListener, CellAdapter.Listener,
    SelectableScreenerAdapter.SelectionListener, ScreenerListSubscriptionLogic.StateListener,
    ScreenerCriteriaAdapter.Listener,
    ScreenerListSubscriptionLogic.FactorsProvider,
    ViewPortDataHolder,
    TabSubscription {

    val categoryName: String = categoryName
    override fun tabId(): String = categoryName
    /**
     * A LinkedHashMap keeps insertion order, so getItemList returns scanners in metadata order
     * with the industries item last; entries are replaced with copies, never edited in place.
     */
    private val itemsById: MutableMap<String, SelectableScreenerItem> = LinkedHashMap()
    private val addCriteriaItem = AddCriteriaPillItem(KEY_ADD_CRITERIA)
    /**
     * getFactors hands out this live list, so each change here is made before
     * refreshOnParamsChange is called, letting the logic read the updated factors.
     */
    private var criteriaList: MutableList<FactorEntry> = ArrayList()
    /**
     * Assigned only when the category has at least one scanner; with none, the read passed to the
     * manager constructor throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedScreenerItemId: String
    /**
     * Non-null only while the industries item is selected with a chosen industry; it is sent with
     * the selector event so that choice can be shown.
     */
    private var selectedIndustryId: String? = null
    /**
     * Stays null until setCriteria runs; while null, tapping a criteria chip to edit it does
     * nothing.
     */
    private var criteriaScreenType: ScreenerCriteriaScreenType? = null

    private val listController: ScreenerListSubscriptionManager

    private val stateFlow: MutableStateFlow<ScreenerListViewState>

    init {

        val predefined = SelvetroManager.instance().getPredefinedSelvetroMetadata(SelvetroManager.plainKey).allCategories()
        // The `!!` throws when no predefined category has this name.
        val screenerSet = predefined.firstOrNull { it.name() == categoryName }!!
        val scanners = screenerSet.scanners()
        scanners.forEachIndexed { index, it ->
            val id = it.name()
            // For scanners [A, B, C], only A starts selected and becomes selectedScreenerItemId.
            val isSelected = index == 0
            itemsById[id] = SelectableScreenerItem(id, id, false, isSelected)
            if (isSelected) {
                selectedScreenerItemId = id
            }
        }
        if (screenerSet.moreSectors() != null) {
            itemsById[KEY_MORE_INDUSTRIES] = SelectableScreenerItem(KEY_MORE_INDUSTRIES, AndroidResources.getString(R.string.INDUSTRIES), true, false)
        }

        // Built only after the loop, because it needs the initial selected id.
        listController = ScreenerListSubscriptionManager(
            scanners,
            screenerSet.moreSectors(),
            this, this, this, selectedScreenerItemId
        )

        // The first state shows loading, only the add-criteria chip and one pinned column, with no
        // events pending.
        stateFlow = MutableStateFlow(ScreenerListViewState(
            selectableScreenerItems = getItemList(),
            tableRows = emptyList(),
            headers = emptyList(),
            columnWidthData = null,
            criteriaChips = listOf(addCriteriaItem),
            isError = false,
            isLoading = true,
            resultCountString = null,
            generatedTimeStampString = null,
            isEmpty = false,
            pinnedColumnCount = 1,
            openContractDetailsEvent = null,
            openBriteZaEvent = null,
            openCriteriaScreenEvent = null,
            openAddCriteriaBottomSheetEvent = null,
            openScreenerIndustrySelectorEvent = null,
            scrollToBeginningEvent = null,
            openSaveScreenerDialogEvent = null
        ))

        // Runs after stateFlow is assigned, because the state callbacks it may trigger read and
        // write stateFlow.
        listController.refresh()
        tabSubscriptionContainer.addTabSubscription(this)
    }

    override fun getFirstVisiblePosition() = viewPortDataHolder.getFirstVisiblePosition()

    override fun setFirstVisiblePosition(position: Int) = viewPortDataHolder.setFirstVisiblePosition(position)

    override fun getLastVisiblePosition() = viewPortDataHolder.getLastVisiblePosition()

    override fun setLastVisiblePosition(position: Int) =
        viewPortDataHolder.setLastVisiblePosition(position)

    override fun onTabSelected() {
        listController.activate()
    }

    override fun onTabDeselected() {
        listController.deactivate()
    }

    override fun getIsMasked() = false

    override fun getFactors() = criteriaList

    override fun onStop() {}
    override fun onStart() {}

    override fun loggerName() = "ScreenerListSubscription"

    /**
     * Picking the industries item leaves the selection unchanged and only asks for the industry
     * selector; the switch happens later in onIndustrySelected. Example: selected "B", tap
     * industries → only the event is emitted; tap "C" → B is deselected, C is selected, and the
     * manager switches to C.
     */
    override fun onItemSelected(id: String) {
        if (id == KEY_MORE_INDUSTRIES) {
            stateFlow.value = stateFlow.value.copy(openScreenerIndustrySelectorEvent = Token(selectedIndustryId))
            return
        }
        // Selecting the already selected item is a no-op, so the manager is not asked to reload.
        if (selectedScreenerItemId == id) return

        // Leaving the industries item restores its generic label and forgets the chosen industry.
        if (selectedScreenerItemId == KEY_MORE_INDUSTRIES) {
            selectedIndustryId = null
            val item = itemsById[selectedScreenerItemId]!!
            itemsById[selectedScreenerItemId] = item.copy(
                name = AndroidResources.getString(R.string.INDUSTRIES),
                isSelected = false
            )
        } else {
            val item = itemsById[selectedScreenerItemId]!!
            itemsById[selectedScreenerItemId] = item.copy(isSelected = false)
        }
        selectedScreenerItemId = id
        // The `!!` throws for an id that is not in itemsById.
        val item = itemsById[selectedScreenerItemId]!!
        itemsById[id] = item.copy(isSelected = true)
        // The new item list is published before the manager is told about the change.
        stateFlow.value = stateFlow.value.copy(selectableScreenerItems = getItemList())
        listController.selectScreener(selectedScreenerItemId)
    }

    fun getItemList(): List<SelectableScreenerItem> {
        return itemsById.values.toList()
    }

    /**
     * Unknown row ids are ignored; a match emits a contract-details event with a fresh hourglass
     * state.
     */
    override fun onRecordSelected(rowId: String) {
        val r = listController.subscriptionLogic.findRecordByRowId(rowId)
        if (r != null) {
            stateFlow.value = stateFlow.value.copy(openContractDetailsEvent = RecordHourglassState(r, ActivityBaseHolder.MdRequestHourglassState()))
        }
    }

    fun getState() = stateFlow.value

    fun observeState(): StateFlow<ScreenerListViewState> = stateFlow

    /**
     * Ongoing and Failed change only the error and loading flags. Finished copies the whole table
     * and result text from the logic and asks the view to scroll back to the start. Any other
     * state leaves the view state unchanged.
     */
    override fun onStateChanged() {
        val rs = listController.subscriptionLogic.requestState
        when (rs) {
            RequestState.Ongoing -> {
                stateFlow.value = stateFlow.value.copy(isError = false, isLoading = true)
            }
            RequestState.Failed -> {
                stateFlow.value = stateFlow.value.copy(isError = true, isLoading = false)
            }
            RequestState.Finished -> {
                val logic = listController.subscriptionLogic
                stateFlow.value = stateFlow.value.copy(
                    tableRows = logic.rowsWithHeader,
                    headers = logic.buildHeaderCells(),
                    columnWidthData = logic.columnWidthData,
                    isError = false,
                    isLoading = false,
                    resultCountString = logic.resultsText,
                    generatedTimeStampString = logic.generatedAt,
                    isEmpty = logic.isRowsEmpty,
                    pinnedColumnCount = logic.pinnedColumnCount,
                    scrollToBeginningEvent = ListLoadingState()
                )
            }
            else -> {}
        }
    }

    /**
     * Replaces only the rows; headers, counts and flags keep their current values.
     */
    override fun onRowUpdated() {
        stateFlow.value = stateFlow.value.copy(tableRows = listController.subscriptionLogic.rowsWithHeader)
    }

    /**
     * Does nothing until the logic has selectable items to offer.
     */
    fun openWatchlistSelector() {
        val params = listController.subscriptionLogic.selectableBriteZaItems ?: return
        stateFlow.value = stateFlow.value.copy(
            openBriteZaEvent = ParamsHolder(BriteZaFragmentParams(params, BriteZaType.WATCHLIST))
        )
    }

    /**
     * If industries is already selected and the same industry comes back, nothing is done.
     * Otherwise the industries item is renamed, and selected if it was not already, with the
     * previous item deselected. The filter is applied, then the manager switches to the industries
     * mode and the id is remembered. Example: selected "A", result "Energy" → A is deselected and
     * industries becomes "Energy" and is selected.
     */
    fun onIndustrySelected(screenerIndustrySelectorResult: ScreenerCriteriaResult) {
        if (selectedScreenerItemId == KEY_MORE_INDUSTRIES) {
            if (selectedIndustryId == screenerIndustrySelectorResult.industryId) return
            val item = itemsById[selectedScreenerItemId]!!
            itemsById[selectedScreenerItemId] = item.copy(
                name = screenerIndustrySelectorResult.industryName
            )
        } else {
            val item = itemsById[selectedScreenerItemId]!!
            itemsById[selectedScreenerItemId] = item.copy(isSelected = false)
            selectedScreenerItemId = KEY_MORE_INDUSTRIES
            val newItem = itemsById[selectedScreenerItemId]!!
            itemsById[KEY_MORE_INDUSTRIES] = newItem.copy(name = screenerIndustrySelectorResult.industryName, isSelected = true)
        }
        listController.applyFilter(
            Filter(
                screenerIndustrySelectorResult.filterKey,
                screenerIndustrySelectorResult.industryId
            )
        )
        listController.selectMoreIndustries()
        selectedIndustryId = screenerIndustrySelectorResult.industryId
        stateFlow.value = stateFlow.value.copy(selectableScreenerItems = getItemList())
    }

    /**
     * The list is emptied before the refresh so the logic sees no factors; the chips go back to
     * just the add item.
     */
    fun clearCriteria() {
        criteriaList.clear()
        listController.subscriptionLogic.refreshOnParamsChange()
        stateFlow.value = stateFlow.value.copy(criteriaChips = listOf(addCriteriaItem))
    }

    fun setCriteria(newScreenerCriteriaList: List<FactorEntry>, screenTypeCriteriaWasChangedFrom: ScreenerCriteriaScreenType) {
        criteriaScreenType = screenTypeCriteriaWasChangedFrom
        // Copied into a new mutable list, so later removals here never touch the caller's list.
        criteriaList = newScreenerCriteriaList.toMutableList()
        listController.subscriptionLogic.refreshOnParamsChange()
        // The add chip always comes first, followed by one chip per factor in the given order.
        stateFlow.value = stateFlow.value.copy(criteriaChips = listOf(addCriteriaItem) + newScreenerCriteriaList.map {
            CriteriaPillItem(it.id, it.label)
        })
    }

    /**
     * Needs a first selector from the manager; existing criteria are passed as null when the list
     * is empty.
     */
    override fun onAddCriteria() {
        val params = listController.getFirstSelector() ?: return
        stateFlow.value = stateFlow.value.copy(
            openAddCriteriaBottomSheetEvent = ScreenerSelection(
                params,
                listController.locations,
                listController.filters,
                if (criteriaList.isEmpty()) null else FilterStateList(criteriaList.map { FilterRow.fromFactor(it) }),
                listController.isFlagged
            )
        )
    }

    // A removed criterion is dropped from the list; otherwise the criteria screen is opened for editing.
    override fun onCriteriaToggled(id: String, isRemoved: Boolean) {
        if (isRemoved) {
            // The same id is removed from both the factor list and the chip list so they stay in
            // step.
            criteriaList.removeIf {
                it.id == id
            }
            listController.subscriptionLogic.refreshOnParamsChange()
            stateFlow.value = stateFlow.value.copy(
                criteriaChips = stateFlow.value.criteriaChips.toMutableList().apply {
                    removeIf { it.id == id }
                }
            )
        } else {
            // Editing needs both a selector and a known screen type; if either is missing, the tap
            // is ignored.
            val params = listController.getFirstSelector() ?: return
            val screenerCriteriaScreenType = criteriaScreenType ?: return
            stateFlow.value = stateFlow.value.copy(
                openCriteriaScreenEvent = ScreenerSelectionWithType(
                    params,
                    listController.locations,
                    listController.filters,
                    if (criteriaList.isEmpty()) null else FilterStateList(criteriaList.map { FilterRow.fromFactor(it) }),
                    hasUserFiltered = true,
                    criteriaScreenType = screenerCriteriaScreenType
                )
            )
        }
    }

    /**
     * This and the other clear methods null the event on the current state object in place. No new
     * value is assigned, so collectors are not notified, and the next copy() carries the null
     * forward.
     */
    fun clearOpenContractDetailsEvent() {
        stateFlow.value.openContractDetailsEvent = null
    }

    fun clearOpenBriteZaEvent() {
        stateFlow.value.openBriteZaEvent = null
    }

    fun clearOpenCriteriaScreenEvent() {
        stateFlow.value.openCriteriaScreenEvent = null
    }

    fun clearOpenAddCriteriaBottomSheetEvent() {
        stateFlow.value.openAddCriteriaBottomSheetEvent = null
    }

    fun clearOpenScreenerIndustrySelectorEvent() {
        stateFlow.value.openScreenerIndustrySelectorEvent = null
    }

    fun clearScrollToBeginningEvent() {
        stateFlow.value.scrollToBeginningEvent = null
    }

    /**
     * Only offered once a load has finished; it prefills with the selected item's shown name,
     * which for the industries item is the chosen industry's name.
     */
    fun openSelectedItemDetail() {
        if (listController.subscriptionLogic.requestState != RequestState.Finished) return
        stateFlow.value.selectableScreenerItems
            .firstOrNull { it.id == selectedScreenerItemId }
            ?.name
            ?.let {
                stateFlow.value = stateFlow.value.copy(openSaveScreenerDialogEvent = PrefillState(it))
            }
    }

    fun clearOpenSaveScreenerDialogEvent() {
        stateFlow.value.openSaveScreenerDialogEvent = null
    }

    /**
     * Both clearFilters and resetSort just call reload on the logic.
     */
    fun clearFilters() = listController.subscriptionLogic.reload()

    fun resetSort() = listController.subscriptionLogic.reload()

    /**
     * A null name is passed to the logic unchanged.
     */
    fun saveScreener(name: String?) {
        listController.subscriptionLogic.saveScreener(name)
    }

    override fun onSortRequested(id: String) {
        listController.subscriptionLogic.sortByColumn(id)
    }

    companion object {

        /**
         * Id of the industries item; selection code compares against it to tell that item apart
         * from real scanners.
         */
        const val KEY_MORE_INDUSTRIES = "MORE_INDUSTRIES_ITEM_ID"
        const val KEY_ADD_CRITERIA = "add_criteria"
    }
}
