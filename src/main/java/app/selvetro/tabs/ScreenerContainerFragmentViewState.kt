/*
 * Screener container state: error and loading flags, pager items, and two reassignable event
 * fields.
 */
package app.selvetro.tabs

data class ScreenerContainerFragmentViewState(
    val isError: Boolean,
    val isLoading: Boolean,
    val pagerItemList: List<Any>?,
    var screenerSavedEvent: ScreenerSavedEvent?,
    var navigateToInitialTabEvent: NavigateToInitialTabEvent?
)
