/*
 * Drives the screen for one saved screener: on construction it loads the screener's details, from
 * SelvetroManager's cache or by request. For a subscribed screener it then fetches predefined
 * factors, builds filter rows for the modify screen and creates a ScreenerListSubscriptionLogic
 * that streams the result rows. The logic reports back through onStateChanged and onRowUpdated,
 * which copy its table data into the single uiState flow. User actions such as a row tap, a column
 * sort, a delete, saving the sort or opening modify become one-shot event fields on that state,
 * which the UI resets through the clear methods. Two private RequestState fields keep the delete
 * and sort-save requests from running at the same time.
 */
package screener.list.viewmodel

import app.pricechart.SelectorRequest
import app.resources.AndroidResources
import app.screener.criteria.FilterRow
import app.screener.criteria.FilterStateList
import app.screener.state.ListLoadingState
import app.screener.state.RecordHourglassState
import zenralio.activity.screenersv2.list.ScreenerListAdapter
import zenralio.activity.screenersv2.list.subscriptionlogic.FromSavedScreenerDetailsParams
import zenralio.activity.screenersv2.list.subscriptionlogic.ScreenerListSubscriptionLogic
import zenralio.app.R
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.BaseUIUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import modifyscreener.ModifyScreenerParams
import qc.DeleteResult
import qc.DeleteScreenerRequest
import qc.ScreenerDetails
import qc.ScreenerDetailsRequest
import qc.UpdateRequest
import qc.UpdateResult
import selvetro.FactorDefinitions
import selvetro.Filter
import selvetro.PredefinedFactors
import selvetro.SelvetroManager
import utils.RequestState
import utils.StringCallback
import utils.ViewInflater
import viewport.DefaultViewPortDataHolder
import viewport.ViewPortDataHolder

/**
 * Holds the state of a saved screener's result table: loads the screener details, streams its rows
 * and handles the delete, modify and column sort actions.
 */
class ScreenerListViewModel(
    key: BaseSubscription.SubscriptionKey,
    savedScreenerId: String,
    savedScreenerName: String,
) : ActivityBaseHolder(key), ScreenerListSubscriptionLogic.FactorsProvider,
    ViewPortDataHolder, ScreenerListSubscriptionLogic.StateListener, ScreenerListAdapter.RowClickListener {
    /**
     * Created once the factors are loaded and cleared when details must be fetched again; stays
     * null for screeners that are not subscribed, so every use checks for null first.
     */
    private var logic: ScreenerListSubscriptionLogic? = null
    val screenerId = savedScreenerId
    /**
     * Built at most once per set of details and handed to the modify screen; reset to null by
     * onScreenerUpdated so the next factor load rebuilds it.
     */
    private var filterRows: List<FilterRow>? = null
    /**
     * Null until details arrive, then set from ScreenerListSubscriptionLogic.isSubscribedTo; only
     * this class can change it.
     */
    var subscribed: Boolean? = null
        private set

    /**
     * Stores the visible row range that the ViewPortDataHolder methods below read and write.
     */
    private val paging = DefaultViewPortDataHolder()

    /**
     * Single state object for the screen; every change replaces it with a copy, and the event
     * fields stay null until an action sets them.
     */
    private val _uiState = MutableStateFlow(
        SavedScreenerTableViewState(
            title = savedScreenerName,
            requestState = RequestState.Queued,
            tableRowList = emptyList(),
            headerList = emptyList(),
            columnWidthData = null,
            resultCountString = null,
            generatedTimeStampString = null,
            rowsEmpty = false,
            showModifyButton = false,
            pinnedColumnCount = 1,
            openContractDetailsEvent = null,
            scrollToBeginningEvent = null,
            displayToastEvent = null,
            openModifyScreenerScreenEvent = null,
            deleteRequestStateChangedEvent = null,
            savingNewColumnSortRequestStateChangedEvent = null,
            showDeleteScreenerWarningDialogEvent = null,
            columnSortChangedEvent = null,
        )
    )
    val uiState: StateFlow<SavedScreenerTableViewState> = _uiState

    /**
     * State of the delete request, kept apart from the flow so that refreshDetails and
     * subscribeToScreener can check it.
     */
    private var loadState: RequestState = RequestState.Queued

    /**
     * State of the request that saves a new sort direction.
     */
    private var subscribeState: RequestState = RequestState.Queued

    init {
        loadScreener()
    }

    /**
     * Loads the screener details and, for subscribed selvetro, its factors and result rows.
     */
    private fun loadScreener() {
        // Guard against re-entry: a second call while a load is in flight returns without starting
        // another request.
        val state = _uiState.value.requestState
        if (state == RequestState.Ongoing) return
        _uiState.value = _uiState.value.copy(requestState = RequestState.Ongoing)

        // Shared by the cached path and the network path so both handle details in the same way.
        val onDetailsLoaded: (ScreenerDetails) -> Unit = { details ->
            subscribed = ScreenerListSubscriptionLogic.isSubscribedTo(details)
            _uiState.value = _uiState.value.copy(title = details.name)

            if (subscribed == true) {
                val manager = SelvetroManager.getInstance()
                val onFactorsLoaded: (PredefinedFactors) -> Unit = { factors ->
                    if (filterRows == null) {
                        filterRows = buildFilterRows(factors, details)
                    }
                    _uiState.value = _uiState.value.copy(showModifyButton = true)
                    initSubscriptionLogic(details)
                }
                val request = SelectorRequest(details.selector)
                // Uses cached factors when present, so a reload with cached data finishes
                // synchronously inside this call.
                val cached = manager.findPredefinedFactors(request)
                if (cached != null) {
                    onFactorsLoaded(cached)
                } else {
                    manager.requestPredefinedFactors(request, object : StringCallback<PredefinedFactors> {
                        override fun onResult(message: String?) {
                            // Like every callback in this class, the state change goes through
                            // BaseUIUtil.runWhenReady rather than being applied directly in the
                            // callback.
                            BaseUIUtil.runWhenReady {
                                _uiState.value = _uiState.value.copy(requestState = RequestState.Failed)
                            }
                        }

                        override fun onSuccess(factors: PredefinedFactors) {
                            BaseUIUtil.runWhenReady { onFactorsLoaded(factors) }
                        }
                    })
                }
            } else {
                // Selvetro that are not subscribed end in Failed, and no subscription logic is
                // created for them.
                _uiState.value = _uiState.value.copy(requestState = RequestState.Failed)
            }
        }

        val cached = SelvetroManager.getInstance().getScreenerDetails(screenerId)
        if (cached != null) {
            onDetailsLoaded(cached)
        } else {
            // Fresh details need fresh subscription logic: dropping the old one makes
            // initSubscriptionLogic build a new instance instead of refreshing a stale one.
            logic?.stopStreaming()
            logic = null
            SelvetroManager.getInstance().requestSavedScreenerDetails(
                ScreenerDetailsRequest(screenerId),
                object : StringCallback<ScreenerDetails> {
                    override fun onResult(message: String?) {
                        BaseUIUtil.runWhenReady {
                            _uiState.value = _uiState.value.copy(requestState = RequestState.Failed)
                        }
                    }

                    override fun onSuccess(details: ScreenerDetails) {
                        BaseUIUtil.runWhenReady { onDetailsLoaded(details) }
                    }
                },
            )
        }
    }

    /**
     * Reloads the screener details.
     */
    fun reload() {
        // Subject to the same in-flight guard as the first load, so it does nothing while a load
        // is Ongoing.
        loadScreener()
    }

    /**
     * Converts the filters and factor selections of the given [details] into [FilterRow] UI models.
     *
     * The sector filter and filters without a factor reference are skipped; factor selections
     * without a matching filter get a row without values. Returns null when no asset class
     * metadata is found for the screener's selector.
     */
    private fun buildFilterRows(factors: PredefinedFactors, details: ScreenerDetails): List<FilterRow>? {
        val manager = SelvetroManager.getInstance()
        val staticMetadata = manager.getCustomSelvetroMetadata(SelvetroManager.SCANNER_KEY)
        val sectorCode = manager.getPredefinedSelvetroMetadata(SelvetroManager.PLAIN_KEY).sectorFilterCode

        // No asset class match means no rows at all: the method returns null, not an empty list.
        val assetClassMetadata = staticMetadata.findAssetClassSelector(details.selector.assetClassKey) ?: return null
        val factorSelectionMap = LinkedHashMap<String, FactorDefinitions.FactorSelection>()
        for (factorSelection in details.factors) {
            // Selections whose factor is unknown, or whose definition has no filterId, are
            // dropped. When two selections share a filterId, the later one replaces the earlier
            // but keeps the first one's position in the map.
            val definition = factors.getFactor(factorSelection.factorId)
            if (definition != null) {
                val filterId = definition.filterId
                if (filterId != null) {
                    factorSelectionMap.put(filterId, factorSelection)
                }
            }
        }
        // Working copy: entries are removed as filters claim them, so whatever remains afterwards
        // has no filter values.
        val unmatchedFactorSelection = LinkedHashMap<String, FactorDefinitions.FactorSelection>(factorSelectionMap)

        // Lets the loop below keep only filters that belong to this screener's asset class.
        val filterDefinitions = LinkedHashMap<String, Filter.FilterDefinition>()
        for (filterDefinition in assetClassMetadata.filters) {
            filterDefinitions.put(filterDefinition.id, filterDefinition)
        }

        val filtersMap = LinkedHashMap<String, MutableMap<String, String?>>()
        for (filter in details.filters) {
            val code = filter.code
            if (code == sectorCode) {
                continue
            }

            val filterDefinition: Filter.FilterDefinition = staticMetadata.findFilter(code) ?: continue
            val filterId = filterDefinition.id
            // A filter is kept only if its id belongs to the asset class and it has a factorRef;
            // other filters are skipped.
            if (!filterDefinitions.containsKey(filterId) || filterDefinition.factorRef == null) continue
            // Several filter codes can land under the same filterId here, so one row can carry
            // more than one value.
            ViewInflater.addFilterValue(filtersMap, filterId, code, filter.value)
        }

        // Rows come first in the order their filters appear in details.filters, then unmatched
        // selections in factor order. Example: filters for "PE" plus selections for "PE" and "DIV"
        // give a PE row with its values and factor, then a DIV row with an empty value map.
        val rows = ArrayList<FilterRow>()
        for ((key, valueMap) in filtersMap) {
            // A filter without a matching selection gets a row with null factorId and weight.
            val factorSelection = unmatchedFactorSelection.remove(key)
            val factorId = factorSelection?.factorId
            val factorWeight = factorSelection?.weight
            rows.add(FilterRow(key, valueMap, factorId, factorWeight))
        }
        for ((key, factorSelection) in unmatchedFactorSelection) {
            rows.add(FilterRow(key, emptyMap(), factorSelection.factorId, factorSelection.weight))
        }
        return rows
    }

    /**
     * Refreshes the existing [ScreenerListSubscriptionLogic], or creates and starts one that streams
     * the listing rows for the loaded screener [details].
     */
    private fun initSubscriptionLogic(details: ScreenerDetails) {
        // Existing logic is refreshed in place; only the first call after a reset constructs a new
        // one.
        if (logic != null) {
            logic!!.refresh()
        } else {
            logic = ScreenerListSubscriptionLogic(FromSavedScreenerDetailsParams(this, this, details))

            // Streaming starts right away only if the holder is already resumed; otherwise the
            // later onResume starts it.
            if (isResumed()) {
                logic!!.startStreaming()
            }

            logic!!.setListener(this)
            logic!!.onResume()
        }
    }


    /**
     * Handles a screener update: clears [filterRows] so they are rebuilt from fresh details,
     * shows a confirmation toast and reloads the screener.
     */
    fun onScreenerUpdated(updatedScreenerName: String) {
        // Clearing rows and hiding the modify button makes the following load rebuild both from
        // the updated details.
        filterRows = null
        val message = AndroidResources.getFormattedString(R.string.X_HAS_BEEN_UPDATED, updatedScreenerName)
        // The title is updated at once from the new name, before the reload brings the stored
        // name.
        _uiState.value = _uiState.value.copy(title = updatedScreenerName, showModifyButton = false, displayToastEvent = DisplayToastEvent(message))
        loadScreener()
    }

    /**
     * Stops streaming.
     */
    override fun onPause() {
        // Does nothing before the logic exists, for example while details or factors are still
        // loading.
        logic?.let { it.stopStreaming() }
    }

    /**
     * Starts streaming.
     */
    override fun onResume() {
        logic?.let { it.startStreaming() }
    }


    /**
     * Always supplies an empty list of factor selections to the subscription logic.
     */
    override fun getFactors(): List<FactorDefinitions.FactorSelection>? {
        return emptyList()
    }

    /**
     * Refreshes the table rows from the subscription logic.
     */
    override fun onRowUpdated() {
        // With no logic the table is emptied rather than left as it was.
        val rows = logic?.getRowsWithHeader() ?: emptyList()
        _uiState.value = _uiState.value.copy(tableRowList = rows)
    }

    /**
     * Taps are ignored when there is no logic or the row id does not match a record; otherwise a
     * details event is emitted for the UI.
     */
    override fun onRecordSelected(rowId: String) {
        val l = logic ?: return
        val record = l.findRecordByRowId(rowId) ?: return
        _uiState.value = _uiState.value.copy(openContractDetailsEvent = RecordHourglassState(record, ActivityBaseHolder.MdRequestHourglassState()))
    }

    override fun onStateChanged() {
        val l = logic ?: return
        val stateNow = l.requestState
        // Only Ongoing, Finished and Failed are mirrored; any other state leaves uiState
        // unchanged.
        when (stateNow) {
            RequestState.Ongoing -> _uiState.value = _uiState.value.copy(
                requestState = RequestState.Ongoing,
            )

            // Everything the table needs is read from the logic in one pass so the header, widths,
            // rows and counts are published together; each Finished also emits a new
            // scroll-to-start event.
            RequestState.Finished -> {
                val rows = l.getRowsWithHeader()
                val header = l.buildHeaderCells()
                val widths = l.getColumnWidthData()
                val results = l.getResultsText()
                val generatedAt = l.getGeneratedAt()
                val pinned = l.getPinnedColumnCount()
                val isRowsEmpty = l.isRowsEmpty()
                _uiState.value = _uiState.value.copy(
                    requestState = RequestState.Finished,
                    tableRowList = rows,
                    headerList = header,
                    columnWidthData = widths,
                    resultCountString = results,
                    generatedTimeStampString = generatedAt,
                    rowsEmpty = isRowsEmpty,
                    pinnedColumnCount = pinned,
                    scrollToBeginningEvent = ListLoadingState(),
                )
            }

            RequestState.Failed -> _uiState.value = _uiState.value.copy(
                requestState = RequestState.Failed,
            )

            else -> {}
        }

    }

    /**
     * Rows from this holder are never shown masked.
     */
    override fun getIsMasked(): Boolean {
        return false
    }

    /**
     * The four viewport methods delegate to paging without changing the values.
     */
    override fun getFirstVisiblePosition(): Int {
        return paging.getFirstVisiblePosition()
    }

    override fun setFirstVisiblePosition(rowId: Int) {
        paging.setFirstVisiblePosition(rowId)
    }

    override fun getLastVisiblePosition(): Int {
        return paging.getLastVisiblePosition()
    }

    override fun setLastVisiblePosition(size: Int) {
        paging.setLastVisiblePosition(size)
    }

    /**
     * Despite the name, this drives deletion: true only asks the UI to show the warning dialog,
     * false sends the delete request. Both paths do nothing while a delete or sort save is in
     * flight.
     */
    fun refreshDetails(isShowDeleteDialog: Boolean) {
        if (subscribeState == RequestState.Ongoing || loadState == RequestState.Ongoing) return
        if (isShowDeleteDialog) {
            _uiState.value = _uiState.value.copy(
                showDeleteScreenerWarningDialogEvent = ShowDeleteWarningEvent()
            )
        } else {
            applyLoadState(RequestState.Ongoing)
            SelvetroManager.getInstance().deleteScreener(
                DeleteScreenerRequest(screenerId),
                object : StringCallback<DeleteResult> {
                    override fun onResult(message: String?) {
                        BaseUIUtil.runWhenReady {
                            applyLoadState(RequestState.Failed)
                        }
                    }

                    override fun onSuccess(success: DeleteResult) {
                        BaseUIUtil.runWhenReady {
                            applyLoadState(RequestState.Finished)
                        }
                    }
                },
            )
        }
    }

    /**
     * Stores the state for the in-flight guards and publishes it to the UI as a delete event.
     */
    private fun applyLoadState(state: RequestState) {
        loadState = state
        _uiState.value = _uiState.value.copy(deleteRequestStateChangedEvent = LoadingState(loadState))
    }

    fun clearDialog() {
        // Resets the toast event on the current state object in place; no new value is assigned to
        // the flow, so the reset only carries into later copies.
        _uiState.value.displayToastEvent = null
    }

    fun clearAlert() {
        // Resets the delete-warning event in the same in-place way.
        _uiState.value.showDeleteScreenerWarningDialogEvent = null
    }

    /**
     * Opens the modify screen with the current filter rows if the screener details are cached.
     */
    fun saveScreener() {
        // Needs cached details; without them the call does nothing. Null filter rows are sent to
        // the modify screen as an empty list.
        if (SelvetroManager.getInstance().getScreenerDetails(screenerId) != null) {
            _uiState.value = _uiState.value.copy(
                openModifyScreenerScreenEvent = OpenModifyScreenerEvent(
                    params = ModifyScreenerParams(
                        screenerId = screenerId,
                        initial = FilterStateList(filterRows ?: emptyList())
                    )
                )
            )
        }
    }

    override fun onSortRequested(columnId: String) {
        // The sort event is emitted only when the logic reports that the sort was applied.
        if (logic != null && logic!!.sortByColumn(columnId)) {
            _uiState.value = _uiState.value.copy(
                columnSortChangedEvent = ColumnSortChangedEvent()
            )
        }
    }

    fun clearToast() {
        // Resets the record-details event in place.
        _uiState.value.openContractDetailsEvent = null
    }

    fun clearDetailsError() {
        // Resets the column-sort event in place.
        _uiState.value.columnSortChangedEvent = null
    }

    /**
     * Saves the screener with the sort chosen in the subscription logic through [SelvetroManager].
     */
    fun subscribeToScreener() {
        // Returns silently when there is no logic, no sort direction has been chosen, or the
        // details are not cached.
        val l = logic ?: return
        val preDefinedDirection = l.directionId ?: return
        val details = SelvetroManager.getInstance().getScreenerDetails(screenerId) ?: return

        if (loadState == RequestState.Ongoing || subscribeState == RequestState.Ongoing) return
        applySubscribeState(RequestState.Ongoing)

        // Sends the cached details back unchanged except for the direction, so only the sort is
        // altered on the server.
        SelvetroManager.getInstance().updateScreener(
            UpdateRequest(
                screenerId,
                details.name,
                details.selector,
                details.columns,
                preDefinedDirection,
                details.filters,
                details.factors,
            ),
            object : StringCallback<UpdateResult> {
                override fun onResult(message: String?) {
                    BaseUIUtil.runWhenReady {
                        applySubscribeState(RequestState.Failed)
                    }
                }

                override fun onSuccess(success: UpdateResult) {
                    BaseUIUtil.runWhenReady {
                        // A successful save reuses onScreenerUpdated, which shows the toast and
                        // reloads the details with the same name.
                        applySubscribeState(RequestState.Finished)
                        onScreenerUpdated(details.name)
                    }
                }
            },
        )
    }

    /**
     * Same pattern as applyLoadState, but for the sort-save request and its own event field.
     */
    private fun applySubscribeState(state: RequestState) {
        subscribeState = state
        _uiState.value = _uiState.value.copy(
            savingNewColumnSortRequestStateChangedEvent = LoadingState(subscribeState)
        )
    }

    fun clearSortSelection() {
        // Resets the delete request-state event in place.
        _uiState.value.deleteRequestStateChangedEvent = null
    }

    fun clearLoading() {
        // Resets the open-modify-screen event in place.
        _uiState.value.openModifyScreenerScreenEvent = null
    }

    fun clearNavigationTarget() {
        // Resets the sort-save request-state event in place.
        _uiState.value.savingNewColumnSortRequestStateChangedEvent = null
    }

    fun clearSelection() {
        // Resets the scroll-to-start event in place.
        _uiState.value.scrollToBeginningEvent = null
    }
}
