/*
 * Backs the screener criteria selector. At construction it reads filter metadata for the asset
 * class and builds one item group per filter, holding a toggle, a filter panel, an optional sort
 * panel, a company count and a divider. Each group is filed under its metadata group and, when it
 * was selected before, under the all-active tab. Listener callbacks change these shared groups,
 * then call refreshCriteria to rebuild the outgoing filter list and mark histograms stale, then
 * call pushViewState to emit the current tab's flattened list. Opening a filter panel sends an
 * asynchronous histogram request, and its response is kept only if the request id has not changed
 * in the meantime.
 */
package zenralio.activity.screenersv2.criteria

import android.os.Handler
import android.os.Looper
import zenralio.activity.screenersv2.criteria.FactorSortPanelItem.FactorDataImportance
import zenralio.activity.screenersv2.criteria.FactorSortPanelItem.FactorDataValueRange
import zenralio.activity.screenersv2.criteria.FilterPanelItem.FilterPanelValue
import zenralio.activity.screenersv2.criteria.list.ScreenerCriteriaAdapter
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil
import column.WebAppColumnsDescriptorWrapper
import control.FeatureFlags
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow as c_2
import screener.list.viewmodel.LoadingState
import app.resources.AndroidResources
import app.screener.criteria.CriteriaResult
import app.screener.criteria.CriteriaSnapshot
import app.screener.criteria.CriteriaUiState
import app.screener.criteria.FactorEntry
import app.screener.criteria.ImmediateUpdateMode
import app.screener.criteria.MaxReachedAlert
import app.screener.criteria.ScreenerCriteriaArgs
import app.screener.criteria.ScreenerCriteriaItemGroup
import app.screener.criteria.ScreenerCriteriaListViewState
import app.screener.criteria.ShowLoadingAction
import app.pricechart.ChartHistory
import app.pricechart.FactorMetadataParams
import app.pricechart.SelectorRequest
import selvetro.Filter
import selvetro.Filter.FilterDefinition
import selvetro.Filter.InputValidation
import selvetro.HistogramScreener
import selvetro.FilterCode as ScreenerLocation
import selvetro.SelvetroManager
import utils.NumberUtils
import utils.PrefixedLogger
import utils.RequestState
import utils.StringCallback
import utils.addToList
import utils.removeFromList
import java.text.NumberFormat
import java.util.UUID
import kotlin.math.absoluteValue
import kotlin.math.sqrt

/**
 * Histogram responses are handled inside BaseUIUtil.runWhenReady and refresh timers run on a
 * main-looper Handler, so the maps below are read and written from those callbacks as well as from
 * the listener methods.
 */
internal class CriteriaSelectorViewModel(
    params: ScreenerCriteriaArgs
) : ScreenerCriteriaAdapter.CriteriaActionListener {
    /**
     * The tag includes this instance's hash code, so log lines from separate view model instances
     * can be told apart.
     */
    private val logger = PrefixedLogger("Screener.ScreenerCriteriaSelectorViewModelLogic@${this.hashCode()}")

    private val assetClass = params.assetClass
    /**
     * Replaced by updateImplicitFilters; each histogram request is built from the value current at
     * the time the request is sent.
     */
    private var locations = params.locations
    /**
     * Key/value pairs that refreshCriteria appends to every filter list, unless a selected
     * criterion already supplies the same key.
     */
    private var implicitFilters = params.implicitFilters
    val screenType = params.screenType
    /**
     * Once selectAllTab sets this, getCurrentGroup returns it instead of selectedTab, and
     * getSelectedTabIndex throws. No method here clears it again.
     */
    private var forcedGroup: String? = null
    /**
     * First assigned by the refreshCriteria call in init, before any histogram request can be
     * built. Reading it earlier would throw.
     */
    private lateinit var currentFilters: List<Filter.InternalFilterValue>



    /** Map of generated UI items, factor data, sort, and filter settings, organized by filter group. */
    private val itemsByGroup = mutableMapOf<String, ArrayList<ScreenerCriteriaItemGroup>>()
    /** Map of generated items organized by their filter id. */
    private val criteriaItems = mutableMapOf<String, ScreenerCriteriaItemGroup>()

    /** Group name for items with 'Show in Data' = on on any tab */
    private val allActiveTabName = AndroidResources.getString(R.string.ALL_ACTIVE)


    /** Previously selected filter rows by filter id. */
    private val existingParams = params.filterStateList?.rows?.associateBy { it.filterId } ?: emptyMap()





    /** Histogram request state of each filter panel item */
    private val requestStates = mutableMapOf<String, RequestState>()
    /**
     * Set by startLoading and cleared by checkAllLoaded. Histogram callbacks call checkAllLoaded
     * only while this is true.
     */
    private var isLoading = false
    /**
     * Set only by dispose. Both histogram callbacks return at once when it is true, so late
     * responses leave all state untouched.
     */
    private var isRefreshRequested = false
    /**
     * Runs the delayed runnables that mark a filter's histogram as stale.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds at most one pending invalidation runnable per filter id, so cancelRefresh and
     * clearRefreshTasks can take it back off the handler.
     */
    private val refreshTasks = mutableMapOf<String, Runnable>()

    /** We keep track of last request for item as only latest one is relevant. */
    private var requestId = UUID.randomUUID().toString()
    /**
     * Filter ids whose histogram request is out and has not yet received a response matching the
     * current requestId. checkAllLoaded reads only the keys.
     */
    private val pendingRequests = mutableMapOf<String, Boolean>()

    /**
     * State flows for each tab to allow UI to update only the ones that are changed.
     * Initially, only the selected group state is populated
     */
    private var filteredCriteria : List<ScreenerCriteriaItemGroup> = listOf()
    /**
     * Keys follow the order of tabNames: all-active first, then the metadata groups.
     * getSelectedTabIndex depends on this order, which associateWith keeps.
     */
    private val tabStates: Map<String, MutableStateFlow<ScreenerCriteriaListViewState>>
    private val viewState: MutableStateFlow<CriteriaUiState>


    //  Initialize view model state
    init {
        // The whole criteria list comes from this metadata's filters for the asset class. Nothing
        // else adds items later.
        val metadata = SelvetroManager.getInstance().requireCustomSelvetroMetadataByMetadataRequest(SelvetroManager.scannerKey)

        // A filter is skipped if it has no factor id, no column id, or no descriptor for that
        // column id. A skipped filter appears in no tab and can never be selected.
        criteriaListBuilder@ for (filterDefinition in metadata.getAssetClassBySelector(assetClass).getFilters()) {
            val factorId = filterDefinition.factorId() ?: continue@criteriaListBuilder
            val column = WebAppColumnsDescriptorWrapper.getColumnDescriptor((filterDefinition.hmdsColumnId() ?: continue@criteriaListBuilder).toInt()) ?: continue@criteriaListBuilder
            val filterId = filterDefinition.id()

            /* Create factor sort panel data if the screen supports it */
            val factorSortPanelItem = if (screenType == ScreenerCriteriaScreenType.MULTI_SORT) {
                // Defaults used when no sort order is stored, or when the stored one matches none
                // of the metadata weights.
                var factorDataValueRange = FactorDataValueRange.NO_PREFERENCE
                var factorDataImportance = FactorDataImportance.IMPORTANT

                //  If a sort config for the current factor exists, apply it.
                //  Sort orders are stored as signed weights: the sign encodes the value range
                //  and the magnitude encodes the importance - see [decodeSortOrder].
                existingParams[filterId]?.sortOrder.let { sortOrder ->
                    sortOrder?.let {
                        // For example, if weightHigh() were 3, a stored -3 decodes to LOWER_VALUE
                        // and VERY_IMPORTANT. A value matching no weight yields null, which leaves
                        // the defaults above.
                        decodeSortOrder(it)
                    }
                }?.run {
                    factorDataValueRange = first
                    factorDataImportance = second
                }

                //  Create a new "Factor Sort Panel" from the above values
                FactorSortPanelItem(UUID.randomUUID().toString(), filterId, factorId, factorDataValueRange, factorDataImportance)
            } else null

            // A stored row counts as a selection even if its filter values are empty.
            val initialSelection = existingParams.containsKey(filterId)


            // The sort panel shows only for selected multi-sort items that have a sort panel. The
            // filter icon counts as selected unless the stored row has an empty values map; a
            // missing row or null values both give true.
            ScreenerCriteriaItemGroup(
                /* filterId */                         filterId,
                /* hmdsColIdSet */                     filterDefinition.columnHmdsIdSet(),
                /* screenerCriteriaToggleItem */       ScreenerCriteriaToggleItem(UUID.randomUUID().toString(), filterId, column.displayName(), column.description(), shouldShowSortPanel(initialSelection, factorSortPanelItem != null), existingParams[filterId]?.filterValues?.run { isNotEmpty() } != false, initialSelection, column.columnId()),
                /* filterPanelItem */                  FilterPanelItem.create(existingParams[filterId]?.filterValues, filterDefinition),
                /* factorSortPanelItem */              factorSortPanelItem,
                /* companyCountItem */                 CompanyCountItem(UUID.randomUUID().toString(), filterId, 0),
                /* dividerItem */                      DividerItem(UUID.randomUUID().toString(), filterId)
            )
                //  Add the newly created UI item in the map
                .also {
                    // The same group instance goes into criteriaItems and into every tab list, so
                    // a change made through criteriaItems appears in all tabs that hold it.
                    criteriaItems[filterId] = it
                    //  Add  item in the group that it belongs to as defined in the metadata
                    itemsByGroup.addToList(filterDefinition.groupName(), it)
                    //  If item should be added to the all active group, add it there as well.
                    if (initialSelection) itemsByGroup.addToList(allActiveTabName, it)
                }
        }


        //  Create selectable filter group tabs
        val filterGroupNames = metadata.getFilterGroups().filter {
            // Metadata groups that received no items get no tab. The remaining groups keep the
            // metadata order.
            itemsByGroup[it]?.isNotEmpty() == true
        }
        // The all-active tab always comes first. The remembered selectedTab lives in the companion
        // object, so it carries over from an earlier instance. It is replaced by the first group,
        // or by all-active if there is none, when it names a tab that no longer exists.
        val tabNames = mutableListOf(allActiveTabName).apply { addAll(filterGroupNames) }

        //  Select the first group by default if no group has been previously selected.
        if (selectedTab !in tabNames) selectedTab = filterGroupNames.firstOrNull() ?: allActiveTabName

        //  Override group selection if all active group has to be forced
        if (params.forceAllActive) selectedTab = allActiveTabName

        //  Refresh filter parameters state snapshot
        refreshCriteria()

        // Outside search mode, the filtered list covers every criterion.
        filteredCriteria = criteriaItems.values.toList()

        //  Create view state for each group. Only the selected group gets an initial state.
        tabStates = tabNames.associateWith { MutableStateFlow(ScreenerCriteriaListViewState(if (it == getCurrentGroup()) getFlattenedGroup(it) else emptyList(), null)) }
        //  Create view state that holds tab-independent fields: e.g. number of selected filters, tab names, loading state.
        viewState = MutableStateFlow(CriteriaUiState(itemsByGroup[allActiveTabName]?.size ?: 0, 0, tabNames, false, null, null, null, null))
    }

    /**
     * groupId must be one of the tab names built in init, otherwise the !! throws.
     */
    fun getGroupFlow(groupId: String): c_2<ScreenerCriteriaListViewState> = tabStates[groupId]!!
    /**
     * Returns -1 if selectedTab is not among the keys.
     */
    fun getSelectedTabIndex() = forcedGroup?.let { error("A group is forced, tabs are not available.") }  ?: tabStates.keys.indexOfFirst {it == selectedTab}
    fun selectTab(index: Int) {
        // The index refers to tabNames in the current view state. Because selectedTab is
        // companion-level, the next instance opens on the same tab if it still exists.
        selectedTab = viewState.value.tabNames[index]
        pushViewState()
    }
    /**
     * A forced group takes priority over the user's tab selection.
     */
    fun getCurrentGroup() = forcedGroup ?: selectedTab ?: error("A selected group must always be present")
    fun getViewState() =  viewState.value
    fun getViewStateFlow(): c_2<CriteriaUiState> = viewState
    fun selectAllTab() {
        // From now on every pushViewState writes into the all-active flow, whatever tab was
        // selected.
        forcedGroup = allActiveTabName
        pushViewState()
    }

    fun publishSnapshot() {
        val snapshotItems = buildSnapshotItems()
        // The snapshot travels as a one-shot result in a copied view state, so collectors receive
        // a new emission.
        viewState.value = viewState.value.copy(result = CriteriaResult(CriteriaSnapshot(snapshotItems, screenType)))
    }
    /**
     * Clears the field on the current state object in place. No new value is emitted.
     */
    fun dismissError() { viewState.value.error = null }
    fun getAllActiveFlow(): c_2<ScreenerCriteriaListViewState> = tabStates[allActiveTabName]!!


    /**
     * A group name with no list yields an empty list.
     */
    fun getFlattenedGroup(group: String) = itemsByGroup[group].run { flattenItems(this) }
    /**
     * Every group except the last builds its items as an intermediary element. For three groups
     * the flags are true, true, false.
     */
    private fun flattenItems(list: List<ScreenerCriteriaItemGroup>?): List<IScreenerCriteriaItem> = list?.flatMapIndexed { index, screenerCriteriaItemGroup ->
        val isIntermediaryElement = index != list.size -1
        screenerCriteriaItemGroup.buildItemList(isIntermediaryElement)
    } ?: listOf()

    /** Sort panel is only displayed for selected criteria in the multi sort screen where a factor data set is bound. */
    fun shouldShowSortPanel(isSelected: Boolean, hasFactorSortPanel: Boolean) = isSelected && hasFactorSortPanel && screenType == ScreenerCriteriaScreenType.MULTI_SORT

    /**
     * Collects the selected criteria that contribute a sort order, a filter or both. Entries whose
     * filter id was in the previous state come first, in the order of existingParams keys. New
     * entries follow in criteriaItems order.
     */
    private fun buildSnapshotItems(): List<FactorEntry> {
        val newParams = mutableListOf<FactorEntry>()
        val alreadySelectedParams = mutableMapOf<String, FactorEntry>()

        for (item in criteriaItems.values) {
            val screenerCriteriaToggleItem = item.toggleItem
            if (!screenerCriteriaToggleItem.isSelected) continue

            var sortOrder : Int? = null
            var dataId: String? = null
            val factorSortPanelItem = item.factorSortPanelItem

            // When the item has no sort panel the comparison is true, but run on null does
            // nothing. So only a panel with a chosen direction sets dataId and sortOrder.
            if (factorSortPanelItem?.valueRange != FactorDataValueRange.NO_PREFERENCE) {
                factorSortPanelItem?.run {
                    dataId = factorId
                    sortOrder = getImportanceWeight(valueRange, importance)
                }
            }

            val filterValues = item.filterPanelItem.toFilterValues()
            val hasSortOrder = dataId != null
            // Filter values count only when the item shows no filter icon, or when its icon is
            // switched on, and only if the panel holds a non-empty value.
            val hasFilter = (!screenerCriteriaToggleItem.showFilterIcon || screenerCriteriaToggleItem.isFilterIconSelected) &&
                filterValues.isNotEmpty() && item.filterPanelItem.hasValue()

            //  Skip criteria that contribute neither a sort order nor a filter.
            if (!hasSortOrder && !hasFilter) continue

            // A sort-only entry is sent with an empty filter map.
            val criteriaEntry = FactorEntry(item.filterId, screenerCriteriaToggleItem.label, dataId, sortOrder, item.hmdsColIdSet, if (hasFilter) filterValues else emptyMap())

            // Previously selected entries are held aside here, so they can be placed ahead of new
            // ones below. That keeps their positions stable.
            if (existingParams.containsKey(item.filterId)) alreadySelectedParams[item.filterId] = criteriaEntry else newParams.add(criteriaEntry)
        }

        // Ensure already selected filters stay on top, this will prevent filter panel from jumping.
        newParams.addAll(0, existingParams.keys.mapNotNull {
            // Keys whose criterion no longer contributes are dropped by mapNotNull.
            alreadySelectedParams[it]
        })

        return newParams
    }


    //  Handle user actions

    override fun onImportanceChanged(filterId: String, factorDataImportance: FactorDataImportance) {
        // The item must exist and have a sort panel, or the !! throws. Only the sort panel
        // changes; the filters are not recomputed because sort settings are read only when
        // building the snapshot.
        criteriaItems[filterId]!!.run { factorSortPanelItem = factorSortPanelItem!!.copy(importance = factorDataImportance) }
        pushViewState()
    }

    override fun onValueRangeChanged(filterId: String, factorDataValueRange: FactorDataValueRange) {
        criteriaItems[filterId]!!.run { factorSortPanelItem = factorSortPanelItem!!.copy(valueRange = factorDataValueRange) }
        pushViewState()
    }

    /**
     * Toggles the selection: showInData is the new selected state, the opposite of the current
     * one.
     */
    override fun onCriteriaEnabled(filterId: String) {
        val item = criteriaItems[filterId]!!
        val showInData = !item.toggleItem.isSelected
        val wasFilterApplied = item.toggleItem.isFilterIconSelected
        val wasSortPanelShown = item.toggleItem.showFilterIcon
        val currentSelectionCount = viewState.value.count
        // Holds the selection count as it would be after the toggle.
        val shouldEnable = if (showInData) currentSelectionCount + 1 else currentSelectionCount - 1
        // Example: on the multi-sort screen with 10 selected, selecting one more gives 11, which
        // raises the alert and changes nothing. Deselecting gives 9 and goes ahead. Other screen
        // types have no cap.
        val willReachMax = screenType == ScreenerCriteriaScreenType.MULTI_SORT && shouldEnable > 10 && currentSelectionCount == 10

        if (willReachMax) viewState.value = viewState.value.copy(maxReachedAlert = MaxReachedAlert()) else {
            viewState.value = viewState.value.copy(count = if (showInData) currentSelectionCount + 1 else currentSelectionCount - 1)

            // showFilterIcon is recomputed for the new state. isFilterIconSelected keeps its
            // earlier value.
            item.toggleItem = item.toggleItem.copy(showFilterIcon = showInData && item.factorSortPanelItem != null && screenType == ScreenerCriteriaScreenType.MULTI_SORT, isSelected = showInData)

            if (showInData) itemsByGroup.addToList(allActiveTabName, item) else itemsByGroup.removeFromList(allActiveTabName, item)

            if (!showInData) {
                // A deselected item has no use for a timer or a fresh histogram, so the next open
                // refetches.
                cancelRefresh(filterId)
                item.filterPanelItem = item.filterPanelItem.copy(histogramSnapshotUpToDate = false)

                // The filters need rebuilding only if this item was supplying filter values, that
                // is when its icon was switched on or it had no icon at all.
                if (wasFilterApplied || !wasSortPanelShown) {
                    refreshCriteria()
                }
            } else if (!item.toggleItem.showFilterIcon || item.toggleItem.isFilterIconSelected) {
                // The filters are rebuilt first so that the histogram request sent next already
                // reflects the new selection.
                refreshCriteria()
                onFilterPanelClicked(filterId)
            }
            pushViewState()
        }
    }

    override fun onCriteriaDisabled(filterId: String) {
        val item = criteriaItems[filterId]!!
        // Switches whether this item's filter values apply alongside its sort. Every histogram
        // then has to reflect the changed filter list.
        item.toggleItem = item.toggleItem.copy(isFilterIconSelected = !item.toggleItem.isFilterIconSelected)
        refreshCriteria()
        pushViewState()
    }

    override fun onRetryRequested() {
        // refreshCriteria clears every request state, including Failed, so the next panel open can
        // send a new request.
        refreshCriteria()
        pushViewState()
    }

    override fun onFilterPanelClicked(filterId: String) {
        val filterPanelItem = criteriaItems[filterId]!!.filterPanelItem
        // No request is sent while the histogram is present and up to date, or while a request for
        // this id is Ongoing or has Failed.
        if (filterPanelItem.histogramSnapshot == null || !filterPanelItem.histogramSnapshotUpToDate) {
            val requestState = requestStates[filterId]
            if (requestState != RequestState.Ongoing && requestState != RequestState.Failed) {
                cancelRefresh(filterId)
                requestStates[filterId] = RequestState.Ongoing
                pendingRequests[filterId] = true
                // Stores the requestId in force when the request was sent. It is mutable so the
                // callback can update it when it re-sends after a stale response.
                val paramsId = object {
                    var value: String? = requestId
                }
                val callback: StringCallback<ChartHistory> = object : StringCallback<ChartHistory> {
                    override fun onSuccess(result: ChartHistory) {
                        BaseUIUtil.runWhenReady {
                            // dispose has run; the response is dropped.
                            if (isRefreshRequested) return@runWhenReady

                            //  This id changes only when refreshCriteria has been called, which means the filter values have changed since the request.
                            when (paramsId.value) {
                                // The filters have not changed since this request was sent, so the
                                // response is current.
                                requestId -> {
                                    pendingRequests.remove(filterId)
                                    if (logger.extLogEnabled()) {
                                        logger.log("requestHistogramSnapshot.done records.num=${result.records()}")
                                        logger.log(" chartStart=${result.chartStart().toDouble()}; chartEnd=${result.chartEnd().toDouble()}; expires=${result.expires()}; filteredTotal=${result.filteredTotal().toInt()}")
                                        logger.log(" metric(size=${result.metric().size})=${result.metric()}")
                                        logger.log(" count(size=${result.count().size})=${result.count()}")
                                        logger.log(" filtered(size=${result.filtered().size})=${result.filtered()}")
                                    }
                                    requestStates[filterId] = RequestState.Finished

                                    val item = criteriaItems[filterId]!!

                                    // Percent filters are scaled by the annualization factor. For
                                    // example, 0.01 becomes about 15.87.
                                    var chartStart = result.chartStart().toDouble().toFloat()
                                    var chartEnd = result.chartEnd().toDouble().toFloat()

                                    if (filterPanelItem.filterDefinition.isPercent() == true) {
                                        chartStart *= getAnnualizationFactor()
                                        chartEnd *= getAnnualizationFactor()
                                    }

                                    val oldValue = item.filterPanelItem.value
                                    // Existing bounds are clamped into the new chart range, and
                                    // missing bounds fall back to the chart edges. For example, a
                                    // lower bound of 5 with a range of [10, 50] becomes 10.
                                    val currentValue = FilterPanelValue(
                                        item.filterPanelItem.value?.lowerBound?.coerceIn(chartStart, chartEnd) ?: chartStart,
                                        item.filterPanelItem.value?.upperBound?.coerceIn(chartStart, chartEnd) ?: chartEnd
                                    )
                                    // A fresh id on every applied histogram.
                                    val newHistogramSnapshotId = UUID.randomUUID().toString()

                                    item.filterPanelItem = item.filterPanelItem.copy(
                                        histogramSnapshot = result,
                                        histogramSnapshotUpToDate = true,
                                        value = currentValue,
                                        allowShowingFromValueInErrorState = true,
                                        allowShowingToValueInErrorState = true,
                                        isError = false,
                                        histogramSnapshotId = newHistogramSnapshotId
                                    )

                                    // Shows the filtered total that this histogram reports.
                                    item.companyCountItem = item.companyCountItem.copy(count = result.filteredTotal().toInt())

                                    // Once the delay passes, this marks the histogram stale, so
                                    // the next open fetches a new one.
                                    Runnable {
                                        refreshTasks.remove(filterId)

                                        item.filterPanelItem = item.filterPanelItem.copy(histogramSnapshotUpToDate = false)

                                        pushViewState()

                                        if (logger.extLogEnabled()) {
                                            logger.log("Refresh timer has invalidated filter panel item with id: $filterId")
                                        }
                                    }.run {
                                        refreshTasks[filterId] = this
                                        // When the flag check passes the delay is fixed at 5
                                        // seconds. Otherwise it lasts until the result's expiry
                                        // time.
                                        handler.postDelayed(
                                            this,
                                            if (FeatureFlags.Flag.isEnabled(true)) 5000L else result.expires().time - System.currentTimeMillis()
                                        )
                                    }

                                    // When clamping changed the value, the filters are rebuilt. If
                                    // there was no previous value, only this panel's histogram
                                    // stays valid; otherwise every panel is invalidated.
                                    if (oldValue != currentValue) refreshCriteria(if (oldValue != null) null else filterId)

                                    pushViewState()

                                    // Each settled response may be the last one that loading is
                                    // waiting for.
                                    isLoading.takeIf { it }?.run { checkAllLoaded() }
                                }
                                else -> {
                                    //  Start a new request (for the last updated filter value)
                                    paramsId.value = requestId
                                    // The response is stale, so the request is re-sent with the
                                    // current filters through the same callback. The pending entry
                                    // stays in place until a current response arrives.
                                    SelvetroManager.getInstance().requestHistogramSnapshot(buildHistogramRequest(filterPanelItem), this)
                                }
                            }

                        }
                    }

                    // Failure path. Marking the snapshot as up to date with isError stops
                    // reopening from refetching. The Failed state blocks new requests until
                    // refreshCriteria clears requestStates, for example through onRetryRequested.
                    override fun onResult(errorResult: String?) {
                        BaseUIUtil.runWhenReady {
                            if (isRefreshRequested) return@runWhenReady

                            when (paramsId.value) {
                                requestId -> {
                                    pendingRequests.remove(filterId)
                                    requestStates[filterId] = RequestState.Failed
                                    criteriaItems[filterId]!!.let { item ->
                                        item.filterPanelItem = item.filterPanelItem.copy(histogramSnapshot = null, histogramSnapshotUpToDate = true, isError = true, histogramSnapshotId = UUID.randomUUID().toString())
                                    }
                                    pushViewState()
                                    isLoading.takeIf { it }?.run { checkAllLoaded() }
                                }
                                else -> {
                                    //  Start a new request (for the last updated filter)
                                    paramsId.value = requestId
                                    SelvetroManager.getInstance().requestHistogramSnapshot(buildHistogramRequest(filterPanelItem), this)
                                }
                            }
                        }
                    }
                }

                if (filterPanelItem.filterDefinition.factorId() == null) {
                    // Without a factor id no request can be built, so the failure path runs
                    // directly.
                    callback.onResult("Histogram id is null")
                } else {
                    SelvetroManager.getInstance().requestHistogramSnapshot(buildHistogramRequest(filterPanelItem), callback)
                }
            }
        }
    }

    override fun onRangeSelected(filterId: String, newValue: FilterPanelValue, allowShowingFromValueInErrorState: Boolean, allowShowingToValueInErrorState: Boolean) {
        val item = criteriaItems[filterId]!!

        // An unchanged range causes no work at all.
        if (newValue == item.filterPanelItem.value) return

        val hadValue = item.filterPanelItem.hasValue()

        item.filterPanelItem = item.filterPanelItem.copy(value = newValue,
            allowShowingFromValueInErrorState = allowShowingFromValueInErrorState,
            allowShowingToValueInErrorState = allowShowingToValueInErrorState)


        // The filters need rebuilding only if the panel contributes values now or did before.
        // Going from empty to empty changes nothing.
        if (hadValue || item.filterPanelItem.hasValue()) refreshCriteria()

        pushViewState()
    }


    /**
     * Given an id, cancels every timer except that filter's. Given null, cancels all of them and
     * empties the handler's queue.
     */
    private fun clearRefreshTasks(newCriteriaId: String? = null) {
        newCriteriaId
            ?.run { refreshTasks.entries.removeIf {
                    if (it.key != newCriteriaId) {
                        handler.removeCallbacks(it.value)
                        true
                    } else { false } }
            }
            // Cancel all tasks on null filter
            ?: run {
                refreshTasks.clear()
                handler.removeCallbacksAndMessages(null)
            }
    }

    /** Cancels all refresh timers and makes pending histogram responses be ignored. */
    fun dispose() {
        clearRefreshTasks()
        // Timers are cancelled first, and then this flag makes both histogram callbacks ignore any
        // response that is still in flight.
        isRefreshRequested = true
    }

    /**
     * Stops this filter's pending invalidation, if one exists.
     */
    fun cancelRefresh(id: String) { refreshTasks.remove(id)?.apply(handler::removeCallbacks)}

    /**
     * Every histogram must be refetched with the new implied filters and locations, and the
     * current tab is re-emitted.
     */
    fun updateImplicitFilters(newImplicitFilters:  Map<String, String>, newLocations: List<String>) {
        implicitFilters = newImplicitFilters
        locations = newLocations
        refreshCriteria(); pushViewState()
    }

    /**
     * Rebuilds currentFilters from the selected criteria whose filter is active and which hold a
     * value, then appends the implicit filters. For example, with implicit a=1 and b=2 and a
     * criterion that sets a, the list gets the criterion's a and the implicit b. newCriteriaId
     * names the one panel whose histogram and timer are kept.
     */
    private fun refreshCriteria(newCriteriaId: String? = null) {
        val newParams = mutableListOf<Filter.InternalFilterValue>()
        val alreadySelectedParams = mutableSetOf<String>()

        criteriaItems.values.forEach { item ->

            if (item.toggleItem.isSelected && (!item.toggleItem.showFilterIcon || item.toggleItem.isFilterIconSelected) && item.filterPanelItem.hasValue()) {
                    item.filterPanelItem.toFilterValues().forEach {
                        newParams.add(Filter.InternalFilterValue(it.key, it.value))
                        alreadySelectedParams.add(it.key)
                    }
            }

            //  Invalidate all filter panels except the one we've just edited. In that instance, we want to keep its histogram valid so that it doesn't get refreshed on open.
            if (newCriteriaId != item.filterPanelItem.filterId) {
                //  Invalidate panels so that they get their histogram updated on open
                item.filterPanelItem = item.filterPanelItem.copy(histogramSnapshotUpToDate = false)
            }
        }

        //  Finally, append fields that have been configured through the host screen (implied ones).
        //  Those have to be sent on the server regardless of the criteria panel state.
        implicitFilters.forEach {
            if (it.key !in alreadySelectedParams) newParams.add(Filter.InternalFilterValue(it.key, it.value))
        }

        currentFilters = newParams
        // Only the edited panel's timer survives. Every other panel has just been marked stale
        // anyway.
        clearRefreshTasks(newCriteriaId)

        //  Clear request states of all other filters. The current request id is also refreshed, so that responses to current ongoing requests are discarded and new ones are fired instead.
        newCriteriaId?.run {
            // Request states are cleared as well, so Ongoing or Failed entries no longer block new
            // requests.
            requestStates.entries.removeIf { it.key != newCriteriaId  }
        } ?: requestStates.clear()
        // In-flight callbacks now see a different id, so they treat their responses as stale and
        // re-send.
        requestId = UUID.randomUUID().toString()
    }

    /**
     * When the panel has no value, its own lower and upper filter ids are removed, so the
     * histogram is computed without this factor's own bounds.
     */
    private fun buildHistogramRequest(c: FilterPanelItem) = HistogramScreener(
        FactorMetadataParams(assetClass),
        if (c.value != null) currentFilters else currentFilters.toMutableList().apply { removeAll {it.key() == c.filterDefinition.lowerFilterId() || it.key() == c.filterDefinition.upperFilterId() }},
        locations.map { ScreenerLocation.FilterIdRef(it) },
        requireNotNull(c.filterDefinition.factorId())
    )

    /**
     * Magnitude comes from the metadata weight for the importance, and the sign from the range.
     * For example, LOWER_VALUE with weight w gives -w; any other range gives w.
     */
    fun getImportanceWeight(valueRange: FactorDataValueRange, importance: FactorDataImportance): Int {
        val factorMetadata = SelvetroManager.getInstance().requirePredefinedFactorsByMetadataRequest(SelectorRequest(FactorMetadataParams(assetClass)))
        val weight = when (importance) {
            FactorDataImportance.SOMEWHAT_IMPORTANT -> factorMetadata.weightLow()
            FactorDataImportance.IMPORTANT -> factorMetadata.weightMed()
            FactorDataImportance.VERY_IMPORTANT -> factorMetadata.weightHigh()
        }

        return if (valueRange == FactorDataValueRange.LOWER_VALUE) weight * -1 else weight
    }

    /** Converts a signed sort weight back into its value range (sign) and importance (magnitude). */
    fun decodeSortOrder(sortOrder: Int): Pair<FactorDataValueRange, FactorDataImportance>? {
        val factorMetadata = SelvetroManager.getInstance().requirePredefinedFactorsByMetadataRequest(SelectorRequest(FactorMetadataParams(assetClass)))

        // Zero and positive orders decode as HIGHER_VALUES.
        val factorDataValueRange = if (sortOrder < 0) FactorDataValueRange.LOWER_VALUE else FactorDataValueRange.HIGHER_VALUES
        val weight = sortOrder.absoluteValue

        // Weights must match exactly. If two metadata weights were equal, the first matching
        // branch wins.
        return when (weight) {
            factorMetadata.weightLow() -> factorDataValueRange to FactorDataImportance.SOMEWHAT_IMPORTANT
            factorMetadata.weightMed() -> factorDataValueRange to FactorDataImportance.IMPORTANT
            factorMetadata.weightHigh() -> factorDataValueRange to FactorDataImportance.VERY_IMPORTANT
            else -> null
        }
    }


    /**
     * If nothing is pending, checkAllLoaded publishes the snapshot straight away and the Ongoing
     * state is never emitted.
     */
    fun startLoading() {
        if (!isLoading && !checkAllLoaded())  {
            isLoading = true
            viewState.value = viewState.value.copy(loadingState = LoadingState(RequestState.Ongoing))
        }
    }

    private fun checkAllLoaded(): Boolean {
        // An item counts as loaded when it is not selected, when its filter is switched off
        // through the icon, or when it has no pending request. The all-loaded branch also ends
        // loading and publishes a snapshot.
        return criteriaItems.all { it.value.run {
            !toggleItem.isSelected || (toggleItem.showFilterIcon && !toggleItem.isFilterIconSelected)  || !pendingRequests.containsKey(it.value.filterId)
        }} .takeIf { it }?.run {
            isLoading = false
            viewState.value = viewState.value.copy(loadingState = LoadingState(RequestState.Finished))
            publishSnapshot()
            true
        } ?: false
    }


    /**
     * Leaves search mode and re-emits the current tab's own group with a scroll to the top.
     */
    fun clearFilters() {
        viewState.value = viewState.value.copy(isSearchMode = false)
        pushViewState(true)
    }

    /**
     * The list stays unchanged until applyTextFilter supplies input. The scroll event resets the
     * view position.
     */
    fun enterSearchMode() {
        viewState.value = viewState.value.copy(isSearchMode = true, loadingAction = ShowLoadingAction())
        pushViewState(true)
    }

    /**
     * Searches every criterion, whatever tab it belongs to, with a case-insensitive substring
     * match on the label. Blank input shows all criteria. Outside search mode the call does
     * nothing.
     */
    fun applyTextFilter(newFilter: String) {
        if (viewState.value.isSearchMode) {
            filteredCriteria = criteriaItems.values.toList()

            //  We have new string input to filter by
            if (newFilter.isNotBlank()) {
                //  Filter the current list by keeping elements that contain input string.
                val filteredFlattenedList: ArrayList<ScreenerCriteriaItemGroup?> = filteredCriteria.mapTo(arrayListOf()) {
                        return@mapTo if (it.toggleItem.label.lowercase().contains(newFilter.lowercase())) {
                            it
                        } else {
                            null
                        }
                    }
                filteredCriteria = filteredFlattenedList.filterNotNull()
            }

            // The result goes only into the current tab's flow, together with a scroll-to-top
            // event.
            tabStates[getCurrentGroup()]!!.run { value = value.copy(screenerCriteriaItemList = flattenItems(filteredCriteria), scrollToTopEvent = ImmediateUpdateMode()) }

        }
    }

    fun clearTabState(tabName: String) {
        // Consumes the scroll event in place, without emitting.
        tabStates[tabName]!!.value.scrollToTopEvent = null
    }

    /**
     * Only the current tab's flow is updated. Other tabs keep the list from the last time they
     * were current and are refreshed when they become current again.
     */
    fun pushViewState(shouldScrollTop: Boolean = false) {
        val value = viewState.value

        tabStates[getCurrentGroup()]!!.run {
            this.value = this.value.copy(screenerCriteriaItemList = if (value.isSearchMode) flattenItems(filteredCriteria) else {  getFlattenedGroup(getCurrentGroup()) } , scrollToTopEvent = if (shouldScrollTop) ImmediateUpdateMode() else this.value.scrollToTopEvent )
        }
    }

    fun clearAlert() {
        // Consumes the alert in place on the current state object, with no new emission, the same
        // as clearSnackbar and clearDialog.
        viewState.value.maxReachedAlert = null
    }

    fun clearSnackbar() {
        viewState.value.snackbar = null
    }

    fun clearDialog() {
        viewState.value.dialog = null
    }

    companion object  {
        /**
         * The next instance will open on the first group, unless forceAllActive is set.
         */
        fun resetSelectedTab() { selectedTab = null}

        /**
         * Turns typed input into stored units. For example, with scaleThousands "2.5" becomes
         * 2500, and for a percent filter "1" becomes about 1587.45. Input that is not numeric
         * gives null.
         */
        fun parseScaledValue(theFilter: FilterDefinition, paramValue: String?) = paramValue?.toFloatOrNull()?.times(getScaleFactor(theFilter))

        /**
         * The inverse of parseScaledValue. For INT validation the value is truncated, so 2500 with
         * thousands scaling shows as "2". Other values show up to five fraction digits.
         */
        fun formatValue(theFilter: FilterDefinition, f: Float): String {
            val scaledF = f / getScaleFactor(theFilter)
            return if (theFilter.inputValidation() == InputValidation.INT) scaledF.toInt().toString() else numberFormat.format(scaledF)
        }

        /**
         * Grouping is off, so formatted values carry no thousands separators.
         */
        private val numberFormat = NumberFormat.getNumberInstance(NumberUtils.locale).apply {
            maximumFractionDigits = 5
            isGroupingUsed = false
        }

        /**
         * Shared by all instances, so the tab choice outlives a single screen.
         */
        private var selectedTab: String? = null

        private const val ANNUALIZATION_FACTOR_PERCENT: Float = 100f
        /**
         * 100 × sqrt(252) is about 1587.45.
         */
        internal val annualizationFactor = (ANNUALIZATION_FACTOR_PERCENT * sqrt(252.0)).toFloat()
        private fun getAnnualizationFactor(): Float = annualizationFactor

        /**
         * The first matching flag wins: thousands, then millions, then percent.
         */
        private fun getScaleFactor(theFilter: FilterDefinition) = when {
            theFilter.scaleThousands() == true -> 1.0E3f
            theFilter.scaleMillions() == true -> 1.0E6f
            theFilter.isPercent() == true -> getAnnualizationFactor()
            else -> 1.0f
        }
    }
}
