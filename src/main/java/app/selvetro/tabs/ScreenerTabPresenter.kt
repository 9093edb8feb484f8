/*
 * Exposes one view state for the screener container and fills it from SelvetroManager.
 * Construction registers as a screener-created listener and starts the first load round; onDetach
 * unregisters it. The predefined load fans out into one factor request per distinct first
 * selector, tracked in a map. The tab list is built only when both the predefined and custom sides
 * are Finished. Async results pass through BaseUIUtil.runWhenReady into companion functions that
 * reach the presenter's private fields.
 */
package app.selvetro.tabs

import app.pricechart.FactorMetadataParams
import app.pricechart.SelectorRequest
import app.resources.AndroidResources
import app.tabs.TabSubscription
import app.tabs.TabSubscriptionContainer
import app.tabs.TabVisibilityController
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.screenersv2.IScreenerPagerItem
import zenralio.activity.screenersv2.SavedSelvetroPagerItem
import zenralio.activity.screenersv2.ScreenerListPagerItem
import zenralio.activity.screenersv2.criteria.CriteriaSelectorViewModel
import zenralio.app.R
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.BaseUIUtil
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import qc.CreatedScreener
import selvetro.PredefinedFactors
import selvetro.PredefinedSelvetro
import selvetro.ScreenerCatalog
import selvetro.SelvetroManager
import utils.RequestState
import utils.StringCallback

/**
 * Builds the screener tabs once two metadata loads finish: predefined selvetro with their factor
 * selectors, and custom selvetro. Each load round carries a request id, and callbacks from an
 * earlier round are dropped.
 */
class ScreenerTabPresenter(
    subscriptionKey: BaseSubscription.SubscriptionKey,
    private val tabContainer: TabSubscriptionContainer = TabVisibilityController(),
) : ActivityBaseHolder(subscriptionKey), TabSubscriptionContainer by tabContainer,
    SelvetroManager.ScreenerCreatedListener {

    /**
     * Starts in the loading state with an initial-tab navigation event already set. Updates assign
     * a copied value, which is what collectors of getStateFlow() receive.
     */
    private val stateFlow = MutableStateFlow(
        ScreenerContainerViewState(
            isError = false,
            isLoading = true,
            pagerItemList = null,
            screenerSavedEvent = null,
            navigateToInitialTabEvent = NavigateToInitialTabEvent(),
        )
    )

    /**
     * Each of the six companion result handlers compares its captured id with this one before
     * changing anything.
     */
    private lateinit var currentRequestId: String
    private lateinit var customScannerMetadataRequestState: RequestState
    private lateinit var predefinedScannerMetadataRequestState: RequestState
    /**
     * Keyed by selector name. Being a LinkedHashMap, it sends factor requests in the order the
     * selectors were found. It stays empty until predefined metadata arrives.
     */
    private lateinit var predefinedFactorsSelectorToRequestStateMap: MutableMap<String, RequestState>

    init {
        SelvetroManager.getInstance().addListener(this)
        // resetRequestState must come first. It gives the lateinit fields their first values, and
        // loadPredefinedScanners reads them, which would otherwise throw.
        resetRequestState()
        loadPredefinedScanners(currentRequestId)
        CriteriaSelectorViewModel.resetSelectedTab()
    }

    override fun refresh() {
        tabContainer.refresh()
    }

    override fun onScreenerCreated(screener: CreatedScreener, name: String) {
        stateFlow.value = stateFlow.value.copy(
            screenerSavedEvent = ScreenerSavedEvent(name)
        )
    }

    override fun onReload() {
        reloadScreener()
    }

    override fun reloadScreener() {
        tabContainer.reloadScreener()
    }

    override fun onRefreshTabs() {
        refresh()
    }

    private fun showLoadError() {
        stateFlow.value = stateFlow.value.copy(isError = true, isLoading = false)
    }

    private fun populateScreenerList() {
        // Called whenever either side completes, and returns early until both are Finished, so
        // whichever side finishes second builds the list. Example: custom finishes and returns
        // here; later the last selector finishes, predefined becomes Finished, and the tabs are
        // built.
        if (predefinedScannerMetadataRequestState != RequestState.Finished) return
        if (customScannerMetadataRequestState != RequestState.Finished) return

        // The metadata is read back from the manager by plainKey rather than taken from the
        // callback's result.
        val predefinedSelvetro = SelvetroManager.getInstance()
            .requirePredefinedSelvetroMetadataByMetadataRequest(SelvetroManager.plainKey)
        val currentState = stateFlow.value

        // The saved-selvetro tab is always first, followed by one tab per predefined category.
        val pagerItemList = ArrayList<IScreenerPagerItem>().apply {
            add(SavedSelvetroPagerItem(AndroidResources.getString(R.string.MY_SELVETRO)))
            addAll(predefinedSelvetro.allCategories().map { ScreenerListPagerItem(it.name()) })
        }

        stateFlow.value = currentState.copy(
            isError = false,
            isLoading = false,
            pagerItemList = pagerItemList,
        )
    }

    override fun subscribeTab(subscription: TabSubscription) {
        tabContainer.subscribeTab(subscription)
    }

    fun getStateFlow(): Flow<ScreenerContainerViewState> = stateFlow

    override fun onDetach(callbacks: BaseActivityCallbacks?) {
        SelvetroManager.getInstance().removeListener(this)
        super.onDetach(callbacks)
    }

    fun clearSelectedScreener() {
        // Sets a field on the current state object in place instead of assigning a new value. No
        // new emission reaches collectors; the change shows up in later copies or in direct reads
        // of value.
        stateFlow.value.navigateToInitialTabEvent = null
    }

    private fun loadPredefinedScanners(requestId: String) {
        // Acts only when both sides are Queued, which holds right after resetRequestState. A call
        // during an ongoing or failed round does nothing.
        if (predefinedScannerMetadataRequestState == RequestState.Queued && customScannerMetadataRequestState == RequestState.Queued) {
            // A pending companion flag fails both sides at once without sending any request. The
            // flag is consumed, so only this round is affected, and retryFailedRequests can start
            // a fresh one.
            if (failNextRequest) {
                failNextRequest = false
                predefinedScannerMetadataRequestState = RequestState.Failed
                customScannerMetadataRequestState = RequestState.Failed

                showLoadError()
                return
            }
            predefinedScannerMetadataRequestState = RequestState.Ongoing
            customScannerMetadataRequestState = RequestState.Ongoing

            val currentState = stateFlow.value
            // Clearing isError here turns a retry after failure back into a plain loading state.
            stateFlow.value = currentState.copy(isError = false, isLoading = true)

            val selvetroManager = SelvetroManager.getInstance()
            val plainKey = SelvetroManager.plainKey
            val scannerKey = SelvetroManager.scannerKey
            selvetroManager.requestPredefinedSelvetroMetadata(
                plainKey,
                object : StringCallback<PredefinedSelvetro> {
                    // This overload takes the error string and reports failure. onSuccess calls
                    // the private onResult below, which takes the typed result.
                    override fun onResult(error: String?) {
                        BaseUIUtil.runWhenReady {
                            ScreenerTabPresenter.onPredefinedLoadFailed(requestId, this@ScreenerTabPresenter)
                        }
                    }

                    override fun onSuccess(result: PredefinedSelvetro) {
                        onResult(result)
                    }

                    private fun onResult(result: PredefinedSelvetro) {
                        BaseUIUtil.runWhenReady {
                            ScreenerTabPresenter.applyCategories(requestId, this@ScreenerTabPresenter, result, selvetroManager)
                        }
                    }
                }
            )

            // Runs alongside the predefined load. Success only marks the custom side Finished,
            // while failure shows the error state even if predefined work is still in flight.
            selvetroManager.requestCustomSelvetroMetadata(
                scannerKey,
                object : StringCallback<ScreenerCatalog> {
                    override fun onResult(error: String?) {
                        BaseUIUtil.runWhenReady {
                            ScreenerTabPresenter.markFailed(requestId, this@ScreenerTabPresenter)
                        }
                    }

                    override fun onSuccess(result: ScreenerCatalog) {
                        onResult(result)
                    }

                    private fun onResult(result: ScreenerCatalog) {
                        BaseUIUtil.runWhenReady {
                            ScreenerTabPresenter.markSuccess(requestId, this@ScreenerTabPresenter)
                        }
                    }
                }
            )
        }
    }

    private fun resetRequestState() {
        predefinedScannerMetadataRequestState = RequestState.Queued
        customScannerMetadataRequestState = RequestState.Queued
        predefinedFactorsSelectorToRequestStateMap = LinkedHashMap()
        currentRequestId = UUID.randomUUID().toString()
    }

    fun retryFailedRequests() {
        // Retries when either load failed; both loads are then started again in a new round.
        if (predefinedScannerMetadataRequestState == RequestState.Failed || customScannerMetadataRequestState == RequestState.Failed) {
            // The new UUID makes every in-flight callback from the old round stale. If only one
            // side had failed, the other side's pending results are discarded too, and both sides
            // are requested again.
            resetRequestState()
            loadPredefinedScanners(currentRequestId)
        }
    }

    fun clearFilters() {
        stateFlow.value.screenerSavedEvent = null
    }

    companion object {
        /**
         * Kept on the companion, so it is shared by all presenter instances. Whichever instance
         * next starts a load round with both sides Queued consumes it.
         */
        private var failNextRequest = false

        /**
         * These private helpers let the companion callbacks read and write the presenter's private
         * fields, with the presenter passed in explicitly.
         */
        private fun showScannerError(presenter: ScreenerTabPresenter) {
            presenter.showLoadError()
        }

        private fun showScannerList(presenter: ScreenerTabPresenter) {
            presenter.populateScreenerList()
        }

        private fun getCurrentRequestId(presenter: ScreenerTabPresenter): String {
            return presenter.currentRequestId
        }

        private fun getSelectorStateMap(presenter: ScreenerTabPresenter): MutableMap<String, RequestState> {
            return presenter.predefinedFactorsSelectorToRequestStateMap
        }

        private fun setCustomRequestState(presenter: ScreenerTabPresenter, state: RequestState) {
            presenter.customScannerMetadataRequestState = state
        }

        private fun setPredefinedRequestState(presenter: ScreenerTabPresenter, state: RequestState) {
            presenter.predefinedScannerMetadataRequestState = state
        }

        fun setFailNextFlag(value: Boolean) {
            failNextRequest = value
        }

        private fun applyCategories(
            requestId: String,
            presenter: ScreenerTabPresenter,
            result: PredefinedSelvetro,
            manager: SelvetroManager,
        ) {
            // Results of a superseded request are ignored.
            if (requestId != getCurrentRequestId(presenter)) return

            // Only scanners whose hasFactors() is true contribute, and only the name of their
            // first selector is used. A null value is skipped like false. Scanners sharing a first
            // selector collapse into one entry and one request.
            result.allCategories().forEach { category ->
                category.scanners().forEach { scanner ->
                    if (scanner.hasFactors() != true) return@forEach

                    getSelectorStateMap(presenter)[scanner.selectors()[0].name()] = RequestState.Queued
                }
            }

            // Each entry is set to Ongoing before its factor request is sent. A later result
            // replaces it with Finished or Failed.
            getSelectorStateMap(presenter).keys.toList().forEach { factorName ->
                getSelectorStateMap(presenter)[factorName] = RequestState.Ongoing
                manager.requestPredefinedFactors(
                    SelectorRequest(FactorMetadataParams(factorName)),
                    object : StringCallback<PredefinedFactors> {
                        override fun onResult(error: String?) {
                            BaseUIUtil.runWhenReady {
                                markSelectorFailed(requestId, presenter, factorName)
                            }
                        }

                        override fun onSuccess(result: PredefinedFactors) {
                            onResult(result)
                        }

                        private fun onResult(result: PredefinedFactors) {
                            BaseUIUtil.runWhenReady {
                                markSelectorFinished(requestId, presenter, factorName)
                            }
                        }
                    }
                )
            }
        }

        private fun onAllSelectorsDone(presenter: ScreenerTabPresenter) {
            completeIfAllDone(presenter)
        }

        /**
         * A failed selector counts as done. With {A: Finished, B: Ongoing} nothing happens. Once B
         * reports Failed, predefined becomes Finished and populateScreenerList runs, which still
         * waits for the custom side. An empty map is treated as finished at once.
         */
        private fun completeIfAllDone(presenter: ScreenerTabPresenter) {
            val map = getSelectorStateMap(presenter)
            if (map.isEmpty()) {
                setPredefinedRequestState(presenter, RequestState.Finished)
                showScannerList(presenter)
                return
            }

            val allDone = map.values.all { it == RequestState.Finished || it == RequestState.Failed }
            if (!allDone) return

            setPredefinedRequestState(presenter, RequestState.Finished)
            showScannerList(presenter)
        }

        /**
         * Leaves the custom side untouched. retryFailedRequests still restarts both sides because
         * one of them is Failed.
         */
        private fun onPredefinedLoadFailed(requestId: String, presenter: ScreenerTabPresenter) {
            if (requestId != getCurrentRequestId(presenter)) return
            setPredefinedRequestState(presenter, RequestState.Failed)
            showScannerError(presenter)
        }

        private fun markSelectorFinished(requestId: String, presenter: ScreenerTabPresenter, selector: String) {
            if (requestId != getCurrentRequestId(presenter)) return
            getSelectorStateMap(presenter)[selector] = RequestState.Finished
            onAllSelectorsDone(presenter)
        }

        private fun markSelectorFailed(requestId: String, presenter: ScreenerTabPresenter, selector: String) {
            if (requestId != getCurrentRequestId(presenter)) return
            getSelectorStateMap(presenter)[selector] = RequestState.Failed
            onAllSelectorsDone(presenter)
        }

        private fun markSuccess(requestId: String, presenter: ScreenerTabPresenter) {
            if (requestId != getCurrentRequestId(presenter)) return
            setCustomRequestState(presenter, RequestState.Finished)
            showScannerList(presenter)
        }

        /**
         * The error shows immediately. Later predefined callbacks in the same round can still
         * reach populateScreenerList, which returns early because the custom side is Failed.
         */
        private fun markFailed(requestId: String, presenter: ScreenerTabPresenter) {
            if (requestId != getCurrentRequestId(presenter)) return
            setCustomRequestState(presenter, RequestState.Failed)
            showScannerError(presenter)
        }
    }
}
