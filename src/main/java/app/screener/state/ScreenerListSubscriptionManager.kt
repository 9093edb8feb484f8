/*
 * Builds one ScreenerListSubscriptionLogic per named screener query, plus one for the optional
 * more-industries query, and routes streaming through whichever is selected. Metadata and logics
 * share the same name keys, so filters, locations and getFirstSelector read the selected query's
 * metadata. activate and deactivate set a subscription flag. refresh and selectScreener check that
 * flag to decide whether the now-current logic starts streaming. Only the current logic holds the
 * shared state listener, and switching detaches it from the old logic first.
 */
package app.screener.state

import zenralio.activity.screenersv2.list.subscriptionlogic.Filter

import zenralio.activity.screenersv2.list.subscriptionlogic.FromPredefinedMetadataParams

import zenralio.activity.screenersv2.list.subscriptionlogic.ScreenerListSubscriptionLogic

import selvetro.PredefinedSelvetro

import selvetro.PredefinedSelvetro.Category.NamedScreenerQuery

import selvetro.PredefinedSelvetro.Category.ScreenerQuery

import viewport.ViewPortDataHolder

class ScreenerListSubscriptionManager(scannerList:List<NamedScreenerQuery>,
                                      moreIndustriesQuery: PredefinedSelvetro.Category.ScreenerQuery?,
                                      criteriaDataProvider: ScreenerListSubscriptionLogic.CustomCriteriaDataProvider,
                                      viewPortDataHolder: ViewPortDataHolder,
                                      private val screenerListSubscriptionLogicListener: ScreenerListSubscriptionLogic.StateListener,
                                      selectedScreenerName: String
) {
    /**
     * Keyed by query name, with the same keys as screenerInfoByName.
     */
    private val logicsByName: MutableMap<String, ScreenerListSubscriptionLogic>
    private val screenerInfoByName:MutableMap<String, ScreenerQuery>
    private var subscribed = false
    private var selectedScreenerName:String = selectedScreenerName
    /**
     * Alias of currentLogic, so both always read the same logic.
     */
    val subscriptionLogic get() = currentLogic
    var currentLogic:ScreenerListSubscriptionLogic
        private set

    companion object {
        val MORE_INDUSTRIES_SCANNER_NAME = "MORE_INDUSTRIES_SCANNER_NAME"
    }
    init {
        val screenerMetaDataByName = mutableMapOf<String, ScreenerQuery>()
        val logicsByName = mutableMapOf<String, ScreenerListSubscriptionLogic>()
        for (screenerWithMetaDatum in scannerList) {
            // A duplicate name overwrites the earlier entry, so the last query with that name wins
            // in both maps.
            screenerMetaDataByName[screenerWithMetaDatum.name()] = screenerWithMetaDatum
            logicsByName[screenerWithMetaDatum.name()] = ScreenerListSubscriptionLogic(
                FromPredefinedMetadataParams(
                    criteriaDataProvider,
                    viewPortDataHolder,
                    screenerWithMetaDatum,

                    )
            )
        }
        // The optional more-industries query is registered under a fixed key
        if(moreIndustriesQuery != null) {
            screenerMetaDataByName[MORE_INDUSTRIES_SCANNER_NAME] = moreIndustriesQuery
            logicsByName[MORE_INDUSTRIES_SCANNER_NAME] = ScreenerListSubscriptionLogic(
                FromPredefinedMetadataParams(
                    criteriaDataProvider,
                    viewPortDataHolder,
                    moreIndustriesQuery,
                )
            )
        }
        this.logicsByName = logicsByName
        this.screenerInfoByName = screenerMetaDataByName

        // Throws IllegalArgumentException if the initial name has no entry, for example
        // MORE_INDUSTRIES_SCANNER_NAME when moreIndustriesQuery is null.
        currentLogic = getLogicFor(selectedScreenerName)
        currentLogic.setListener(screenerListSubscriptionLogicListener)
    }

    /**
     * Only an exact true result from hasFactors marks the screener as flagged.
     */
    val isFlagged: Boolean
        get() = getScreenerInfo(selectedScreenerName).hasFactors() == true

    /**
     * Copies the query's predefined filters as code/value pairs, then appends the current logic's
     * own filter if it has one. For example, with more industries selected after applyFilter, two
     * predefined filters give three entries.
     */
    val filters: List<Filter>
        get() {
            val filters = mutableListOf<Filter>()

            for (filter in getScreenerInfo(selectedScreenerName).filters()) {
                filters.add(Filter(filter.code(), filter.value()))
            }
            currentLogic.getFilter()?.let { filter -> filters.add(filter) }
            return filters
        }

    val locations: List<String>
        get() {
            val filterCodes=getScreenerInfo(selectedScreenerName).locations()
            val locations = mutableListOf<String>()
            for (filterCode in filterCodes) {
                locations.add(filterCode.code())
            }
            return locations
        }

    private fun getScreenerInfo(name:String):ScreenerQuery {
        return screenerInfoByName[name] ?: throw IllegalArgumentException("More Sectors info was not found for screener '$name'");
    }

    private fun getLogicFor(screenerName: String): ScreenerListSubscriptionLogic {
        return logicsByName[screenerName] ?: throw IllegalArgumentException("Screener list subscription logic was not found for screener '$screenerName'")
    }

    /**
     * Returns the first selector's code, or null when the selected query lists no selectors.
     */
    fun getFirstSelector():String? {
        val selectors = getScreenerInfo(selectedScreenerName).selectorsList()
        return if(!selectors.isEmpty()) {
            selectors[0].code()
        } else {
            null
        }
    }

    /**
     * The flag outlives screener switches, so a newly selected logic also starts streaming.
     */
    fun activate() {
        subscribed = true
        currentLogic.startStreaming()
    }

    fun deactivate() {
        subscribed = false
        currentLogic.stopStreaming()
    }

    /**
     * Always resumes the current logic, but restarts streaming only while activated.
     */
    fun refresh() {
        currentLogic.onResume()
        if (subscribed) {
            currentLogic.startStreaming()
        }
    }

    /**
     * Reselecting the current name returns early, so that logic is not paused and resumed.
     */
    fun selectScreener(newSelectedScannerName: String) {
        if(selectedScreenerName == newSelectedScannerName) {
            return
        }
        val currentLogic = getLogicFor(selectedScreenerName)
        if(subscribed) {
            currentLogic.stopStreaming()
        }
        // The old logic is stopped, paused and stripped of the listener before the switch, so it
        // cannot report into the shared listener afterwards.
        currentLogic.onPause()
        currentLogic.setListener(null)

        selectedScreenerName = newSelectedScannerName
        this.currentLogic = getLogicFor(newSelectedScannerName);
        // Mirrors the teardown in reverse order: attach the listener, resume, then stream if
        // activated.
        this.currentLogic.setListener(screenerListSubscriptionLogicListener)
        this.currentLogic.onResume()
        if (subscribed) {
            this.currentLogic.startStreaming()
        }
    }


    fun selectMoreIndustries() {
        selectScreener(MORE_INDUSTRIES_SCANNER_NAME)
    }

    /**
     * Always targets the more-industries logic, whatever screener is selected. Throws
     * IllegalArgumentException if no more-industries query was given.
     */
    fun applyFilter(filter: Filter) {
        val logic = getLogicFor(MORE_INDUSTRIES_SCANNER_NAME)
        logic.setFilter(filter)
    }

}
