package app.screener.criteria

/**
 * Items mix toggles, panels, counts and dividers, hence List<Any>.
 */
data class ScreenerCriteriaListViewState(
    /**
     * List of screener criteria items.
     */
    val screenerCriteriaItemList: List<zenralio.activity.screenersv2.criteria.IScreenerCriteriaItem>,
    /**
     * Pending scroll-to-top event, if any.
     */
    var scrollToTopEvent: ImmediateUpdateMode?,
)
