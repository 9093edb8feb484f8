/*
 * Holds the edit state of one saved screener, turns it into the rows of the modify screen and, on
 * save, into an update request. The constructor reads the screener's stored details and asks the
 * manager for the catalog. Once the catalog arrives it settles the selector and builds a
 * CriteriaSelectorViewModel, whose active-criteria flow feeds push(). Each change to the name,
 * universe or criteria ends in push() or rebuildCriteria(), which replace the display part of
 * UiState; one-shot events sit in its nullable var fields. Criteria live both in rows and in the
 * criteria list, and currentRows() merges them before the criteria screen opens or a save is sent.
 */
package zenralio.activity.screenersv2.savedscreeners.modify

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.pricechart.FactorMetadataParams
import app.screener.LocationSelection
import app.screener.ScreenerLocationSelectorBottomSheetParams
import app.screener.criteria.CriteriaSnapshot
import app.screener.criteria.FilterRow
import app.screener.criteria.FilterStateList
import app.screener.criteria.ScreenerCriteriaArgs
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import modifyscreener.ModifyScreenerParams
import qc.UpdateRequest
import screener.industry.ScreenerCriteriaResult
import screenerdata.UniverseChangeWarningResult
import selvetro.FactorDefinitions
import selvetro.FilterCode
import selvetro.Filter
import selvetro.ScreenerCatalog
import selvetro.SelvetroManager
import utils.RequestState
import utils.StringCallback
import zenralio.activity.screenersv2.criteria.CriteriaSelectorViewModel
import zenralio.activity.screenersv2.criteria.IScreenerCriteriaItem
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaScreenType
import zenralio.shared.util.BaseUIUtil

/**
 * The modify-screener screen's model: the saved screener's name, universe (region, product,
 * industry, exchanges) and criteria, edited here and saved back as an update of the screener.
 * Opened with ModifyScreenerParams under ModifyScreenerActivity.PARAMS.
 */
internal class ScreenerModifyViewModel(application: Application, handle: SavedStateHandle) :
    AndroidViewModel(application), ModifyScreenerAdapter.ModifyEventListener {

    /**
     * requireNotNull throws IllegalArgumentException with the given message when the handle lacks
     * the params, so the model cannot be built without them.
     */
    private val params: ModifyScreenerParams =
        requireNotNull(handle.get<ModifyScreenerParams>(ModifyScreenerActivity.PARAMS)) { "PARAMS must be provided" }
    private val manager = SelvetroManager.getInstance()
    /**
     * Null when the manager holds no details for this id; then the name falls back to the id, the
     * selector starts null, the locations start empty and the type starts as STANDARD.
     */
    private val details = manager.getScreenerDetails(params.screenerId)

    private var name = details?.name ?: params.screenerId
    private var nameError = false
    /**
     * May be null or absent from the catalog; the catalog callback in init then replaces it with
     * the first asset class's selector.
     */
    private var selector: String? = details?.selector?.selector
    private var locations: List<String> = details?.locations ?: emptyList()
    private var industry: ScreenerCriteriaResult? = null
    /**
     * Starts from the criteria passed in the params, not from the stored filters; currentRows()
     * overwrites it before the criteria screen opens and before a save.
     */
    private var rows: List<FilterRow> = params.initial.rows
    private var catalog: ScreenerCatalog? = null
    /**
     * The collector of the current list's active criteria; it is cancelled on each rebuild so an
     * old list cannot push items over a new one.
     */
    private var criteriaJob: Job? = null

    /** The criteria list shown under the universe rows; rebuilt whenever the universe changes. */
    var criteriaViewModel: CriteriaSelectorViewModel? = null
        private set

    /** Setting the type (even to the same value) opens the criteria screen for that type. */
    private var type =
        if (details?.factors.isNullOrEmpty()) ScreenerCriteriaScreenType.STANDARD else ScreenerCriteriaScreenType.MULTI_SORT
    var screenerType: ScreenerCriteriaScreenType
        get() = type
        set(value) {
            type = value
            // openCriteria() first reads the rows back from the list, so toggles made in the list
            // carry into the criteria screen.
            openCriteria()
        }

    private val state = MutableStateFlow(UiState())
    val uiStateFlow: StateFlow<UiState> = state

    init {
        // Without predefined metadata the sector code is null, no stored filter matches it, and
        // industry stays null.
        val predefined = manager.predefinedMetadataCache[SelvetroManager.plainKey]
        val sector = predefined?.sectorFilterCode()
        // the sector's or industry's display name, as the industry sheet shows it
        val names = predefined?.sectors()?.flatMap { s -> s.industries().map { it.value() to it.name() } + (s.value() to s.name()) }?.toMap()
        // The first stored filter whose id is the sector filter code becomes the chosen industry.
        // The name map holds each industry's value and then its sector's value, and toMap keeps
        // the last pair on a duplicate value. Example: a filter with value X found in the map
        // shows that name, while an unknown X shows the raw value X.
        industry = details?.filters?.firstOrNull { it.id == sector }?.let { ScreenerCriteriaResult(it.id, it.value, names?.get(it.value) ?: it.value) }
        manager.requestCustomSelvetroMetadata(SelvetroManager.scannerKey, object : StringCallback<ScreenerCatalog> {
            // A failure message is ignored, so the catalog stays null: isLoading keeps its default
            // of true, and the selector handlers and options return early.
            override fun onResult(message: String?) {}

            override fun onSuccess(result: ScreenerCatalog) {
                BaseUIUtil.runWhenReady {
                    catalog = result
                    // A null selector, or one the catalog does not know, falls back to the first
                    // asset class. With no asset classes the selector becomes null, args() is null
                    // and no criteria list is built.
                    if (selector?.let { result.findAssetClassSelector(it) } == null) {
                        selector = result.assetClasses.firstOrNull()?.screenerType?.selector
                    }
                    rebuildCriteria()
                }
            }
        })
    }

    /**
     * Null until the catalog arrives or while the selector is not in it; most methods below treat
     * that as not ready.
     */
    private fun assetClass() = selector?.let { catalog?.findAssetClassSelector(it) }

    /**
     * At most one implicit filter: the chosen industry's filter key mapped to its id, or an empty
     * map with no industry.
     */
    private fun implicitFilters() = industry?.let { mapOf(it.filterKey to it.industryId) } ?: emptyMap()

    /**
     * Null without an asset class. An empty rows list is passed as null rather than as an empty
     * FilterStateList.
     */
    private fun args() = assetClass()?.let {
        ScreenerCriteriaArgs(it.screenerType.selector, locations, implicitFilters(), screenerType,
            if (rows.isEmpty()) null else FilterStateList(rows))
    }

    /** The criteria as now chosen in the list (toggles included). */
    private fun currentRows(): List<FilterRow> {
        // Without a list, the stored rows stand as they are.
        val criteria = criteriaViewModel ?: return rows
        // The list is asked to publish its selection, which is then read from the view state's
        // result. The result is reset to null so a later call cannot pick up this snapshot again.
        // With no snapshot, the stored rows are kept.
        criteria.publishSnapshot()
        val snapshot = criteria.getViewState().result?.selectedCriteria
        criteria.getViewState().result = null
        return snapshot?.criteria()?.map(FilterRow::fromFactor) ?: rows
    }

    private fun rebuildCriteria() {
        // The old collector is cancelled and the old list disposed before the new list is
        // installed, so only one list ever feeds push().
        criteriaJob?.cancel()
        criteriaViewModel?.dispose()
        val criteria = args()?.let { CriteriaSelectorViewModel(it) }
        criteriaViewModel = criteria
        // The criteriaRequest event is raised on every rebuild. push() then shows the universe
        // rows with the previous criteria items until the new flow emits.
        state.value = state.value.copy(criteriaRequest = Unit)
        push()
        if (criteria != null) {
            // The collector runs in viewModelScope and replaces criteriaItems on each emission.
            criteria.selectAllTab()
            criteriaJob = viewModelScope.launch {
                criteria.getAllActiveFlow().collect { push(it.screenerCriteriaItemList) }
            }
        }
    }

    /**
     * Rebuilds the screen rows from the fields. The default argument keeps the shown criteria when
     * only the name or universe changed. Example: with an asset class and no criteria the rows are
     * name, region, product, industry, exchange and the add panel, six in all. Before the catalog
     * arrives they are only the name and the panel, with isLoading true.
     */
    private fun push(criteriaItems: List<IScreenerCriteriaItem> = state.value.criteriaItems) {
        val assetClass = assetClass()
        val items = mutableListOf<IModifyScreenerItem>(NameEditorItem(NAME_ID, name, MAX_NAME_LENGTH, nameError))
        if (assetClass != null) {
            items += SelectorItem(REGION_ID, ModifyScreenerSelectorType.REGION, assetClass.region.name)
            items += SelectorItem(PRODUCT_ID, ModifyScreenerSelectorType.PRODUCT, assetClass.assetClass.name)
            items += SelectorItem(INDUSTRY_ID, ModifyScreenerSelectorType.INDUSTRY, industry?.industryName ?: "")
            // the locations' display names, as the location sheet shows them
            val names = assetClass.locations.flatten().filterIsInstance<FilterCode.FilterIdRef>().associate { it.code() to it.name() }
            // Codes without a known name show as the code itself; no locations give an empty
            // string.
            items += SelectorItem(EXCHANGE_ID, ModifyScreenerSelectorType.EXCHANGE, locations.joinToString { names[it] ?: it })
        }
        // The panel's flag is true only when the asset class has factors; a missing asset class
        // gives false.
        items += if (criteriaItems.isEmpty()) AddCriteriaPanelItem(ADD_CRITERIA_ID, assetClass?.hasFactors == true)
        else CriteriaSectionTitleItem(SECTION_TITLE_ID)
        state.value = state.value.copy(isLoading = assetClass == null, modifyItems = items, criteriaItems = criteriaItems)
    }

    private fun openCriteria() {
        // Rows are refreshed even when args() is null and nothing opens.
        rows = currentRows()
        val args = args() ?: return
        // The criteria screen is requested through loadState, carrying Finished and the current
        // args.
        state.value = state.value.copy(loadState = LoadState(RequestState.Finished, args))
    }

    fun onCriteriaResult(snapshot: CriteriaSnapshot) {
        // Both rows and type come from the returned snapshot, and rebuildCriteria() builds a fresh
        // list from args() with them.
        rows = snapshot.criteria().map(FilterRow::fromFactor)
        // Not through the setter, which would open the criteria screen again.
        type = snapshot.parameters()
        rebuildCriteria()
    }

    fun onIndustrySelected(result: ScreenerCriteriaResult?) {
        industry = result
        // The list keeps its criteria and is not rebuilt; only its implicit filters and locations
        // are updated.
        criteriaViewModel?.updateImplicitFilters(implicitFilters(), locations)
        push()
    }

    fun onLocationSelected(selection: LocationSelection) {
        locations = selection.selectedCodeList
        // Same as for the industry: only the list's filters and locations are updated, with no
        // rebuild.
        criteriaViewModel?.updateImplicitFilters(implicitFilters(), locations)
        push()
    }

    override fun onSelectorItemSelected(selected: UniverseChangeWarningResult, askWarning: Boolean) {
        val catalog = catalog ?: return
        val current = assetClass() ?: return
        // Example: picking region R2 while the product is P1 gives (R2, P1) if R2 offers P1, and
        // otherwise R2's first product. A region with no product sets returns early.
        val region = if (selected.itemId == REGION_ID) selected.code else current.region.key
        val product = if (selected.itemId == PRODUCT_ID) selected.code else current.assetClass.key
        val products = catalog.assetClassSetsByRegion[region]?.map { it.key } ?: return
        val next = catalog.getAssetClass(region, if (product in products) product else products.first())
        // The same selector as now means no change and no warning.
        if (next.screenerType.selector == selector) return
        // With askWarning and any stored or shown criteria, the choice is only held as a
        // UniverseChange event. The switch happens on a call with askWarning false, or when there
        // are no criteria.
        if (askWarning && (rows.isNotEmpty() || state.value.criteriaItems.isNotEmpty())) {
            state.value = state.value.copy(universeChangeState = UniverseChange(selected))
            return
        }
        // Another universe: its criteria, industry and exchanges do not carry over.
        selector = next.screenerType.selector
        locations = emptyList()
        industry = null
        rows = emptyList()
        rebuildCriteria()
    }

    override fun onNameChanged(name: String) {
        this.name = name
        // Typing clears the blank-name error. push() is not called, so the rows are not rebuilt on
        // each keystroke.
        nameError = false
        // The shown row already holds the typed text; keep it equal so it is not bound again.
        (state.value.modifyItems.firstOrNull { it is NameEditorItem } as? NameEditorItem)?.name = name
    }

    override fun onCriteriaClosed(closeClicked: Boolean) {
        // A close click only raises the clear-all warning event; any other close drops every row
        // and rebuilds an empty list at once.
        if (closeClicked) {
            state.value = state.value.copy(clearAllCriteriaWarning = Unit)
        } else {
            rows = emptyList()
            rebuildCriteria()
        }
    }

    override fun onSelectorClicked(itemId: String) {
        // Nothing happens before a selector is known; region and product ids fall through the when
        // without effect.
        val selector = selector ?: return
        when (itemId) {
            INDUSTRY_ID -> state.value = state.value.copy(industrySelector = IndustrySelector(industry?.industryId))
            EXCHANGE_ID -> state.value = state.value.copy(
                locationSelector = LocationSelector(ScreenerLocationSelectorBottomSheetParams(locations, selector))
            )
        }
    }

    /**
     * Regions come from the whole catalog, and products from the current asset class's region;
     * both are sorted by display name. Any other id, or a missing catalog or region, gives an
     * empty list.
     */
    override fun getSelectorOptions(screenerSelectorItemId: String): List<Pair<String, String>> {
        val catalog = catalog ?: return emptyList()
        return when (screenerSelectorItemId) {
            REGION_ID -> catalog.regionsByKey.values.map { it.key to it.name }
            PRODUCT_ID -> assetClass()?.let { catalog.assetClassSetsByRegion[it.region.key] }?.map { it.key to it.name }
            else -> null
        }?.sortedBy { it.second } ?: emptyList()
    }

    override fun onStandardLearnMore() = learnMore(LearnMoreState(isStandard = true, isMultiSort = true))

    override fun onMultiSortLearnMore() = learnMore(LearnMoreState(isStandard = false, isMultiSort = true))

    override fun onStandardSelected() = learnMore(LearnMoreState(isStandard = true, isMultiSort = false))

    override fun onMultiSortSelected() = learnMore(LearnMoreState(isStandard = false, isMultiSort = false))

    override fun onMultiSortDisclosure() =
        learnMore(LearnMoreState(isStandard = false, isMultiSort = false, isDisclosure = true))

    /**
     * All five learn-more and type entries come here; they differ only in the flags of the
     * LearnMoreState they set.
     */
    private fun learnMore(learnMore: LearnMoreState) {
        state.value = state.value.copy(learnMoreState = learnMore)
    }

    /** Saves the screener under its id with the edited name, universe and criteria. */
    fun submitZalriTo() {
        // The checks run in order: no selector means nothing is saved, a blank name shows the
        // error row, and a save already Ongoing is not sent twice.
        val selector = selector ?: return
        if (name.isBlank()) {
            nameError = true
            push()
            return
        }
        if (state.value.saveState?.state == RequestState.Ongoing) return
        rows = currentRows()
        // Example: a row with values {A: 5, B: null} and an industry (sector, X) give the filters
        // [A=5, sector=X]; null values are dropped.
        val filters = rows.flatMap { row ->
            row.values.mapNotNull { (code, value) -> value?.let { Filter.FilterEntry(code, it) } }
        } + implicitFilters().map { (code, value) -> Filter.FilterEntry(code, value) }
        // Factors are sent only for multi-sort, and only for rows that have both a factor id and a
        // weight.
        val factors = if (screenerType != ScreenerCriteriaScreenType.MULTI_SORT) emptyList()
        else rows.mapNotNull { row -> row.factorId?.let { id -> row.weight?.let { FactorDefinitions.FactorSelection(id, it) } } }
        // The trimmed name is sent and carried in SaveState, while name keeps the text as typed.
        val savedName = name.trim()
        save(RequestState.Ongoing, savedName)
        manager.updateScreener(
            UpdateRequest(params.screenerId, savedName, FactorMetadataParams(selector),
                locations, details?.direction, filters, factors),
            object : StringCallback<Any> {
                // onResult counts as a failure. Both outcomes set a SaveState carrying the same
                // saved name.
                override fun onResult(message: String?) {
                    BaseUIUtil.runWhenReady { save(RequestState.Failed, savedName) }
                }

                override fun onSuccess(result: Any) {
                    BaseUIUtil.runWhenReady { save(RequestState.Finished, savedName) }
                }
            })
    }

    private fun save(requestState: RequestState, screenerName: String) {
        state.value = state.value.copy(saveState = SaveState(requestState, screenerName))
    }

    // Each event is marked handled in place, before it is acted on, so a re-collect does not repeat it.
    fun clearPendingError() { state.value.clearAllCriteriaWarning = null }
    fun clearPendingNavigation() { state.value.criteriaRequest = null }
    fun clearPendingDialog() { state.value.learnMoreState = null }
    fun clearPendingSheet() { state.value.industrySelector = null }
    fun clearPendingPicker() { state.value.locationSelector = null }
    fun clearPendingRefresh() { state.value.universeChangeState = null }
    fun clearPendingPrompt() { state.value.saveState = null }
    fun clearPendingToast() { state.value.loadState = null }

    /**
     * The current list is disposed here; the collector ends with viewModelScope when the model is
     * cleared.
     */
    override fun onCleared() {
        criteriaViewModel?.dispose()
        super.onCleared()
    }

    data class LearnMoreState(val isStandard: Boolean, val isMultiSort: Boolean, val isDisclosure: Boolean = false)
    class IndustrySelector(val value: String?)
    class LocationSelector(val selection: ScreenerLocationSelectorBottomSheetParams)
    class UniverseChange(val warning: UniverseChangeWarningResult)
    class SaveState(val state: RequestState, val screenerName: String)
    class LoadState(val state: RequestState, val args: ScreenerCriteriaArgs?)

    /**
     * Mutating one of the var events in place does not emit a new StateFlow value. The vals are
     * display state and change only through copy().
     */
    data class UiState(
        var clearAllCriteriaWarning: Unit? = null,
        var criteriaRequest: Unit? = null,
        var learnMoreState: LearnMoreState? = null,
        var industrySelector: IndustrySelector? = null,
        var locationSelector: LocationSelector? = null,
        var universeChangeState: UniverseChange? = null,
        var saveState: SaveState? = null,
        var loadState: LoadState? = null,
        val isLoading: Boolean = true,
        val modifyItems: List<IModifyScreenerItem> = emptyList(),
        val criteriaItems: List<IScreenerCriteriaItem> = emptyList(),
    )

    companion object {
        const val NAME_ID = "name"
        const val REGION_ID = "region"
        const val PRODUCT_ID = "product"
        const val INDUSTRY_ID = "industry"
        const val EXCHANGE_ID = "exchange"
        const val ADD_CRITERIA_ID = "add_criteria"
        const val SECTION_TITLE_ID = "criteria_title"
        /**
         * The limit is handed to the name editor row; this model never cuts the name itself.
         */
        const val MAX_NAME_LENGTH = 50
    }
}
