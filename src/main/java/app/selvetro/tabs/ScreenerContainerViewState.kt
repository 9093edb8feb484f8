package app.selvetro.tabs

import zenralio.activity.screenersv2.IScreenerPagerItem

/**
 * State of the screener tabs screen. The two event fields are var, cleared in place once handled.
 */
data class ScreenerContainerViewState(
    val isError: Boolean,
    val isLoading: Boolean,
    val pagerItemList: List<IScreenerPagerItem>?,
    var screenerSavedEvent: ScreenerSavedEvent?,
    var navigateToInitialTabEvent: NavigateToInitialTabEvent?
)
