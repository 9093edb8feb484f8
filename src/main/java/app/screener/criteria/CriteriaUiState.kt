package app.screener.criteria

import screener.list.viewmodel.LoadingState

/**
 * The tab-independent state of the criteria screen: the number of active criteria, the selected
 * tab, the tab names, search mode, and the one-off events (loading, result, max reached, search
 * opened) that the screen acknowledges once handled.
 */
data class CriteriaUiState(
    val count: Int,
    val selectedTabIndex: Int,
    val tabNames: List<String>,
    val isSearchMode: Boolean,
    var loadingState: LoadingState?,
    var result: CriteriaResult?,
    var maxReachedAlert: MaxReachedAlert?,
    var loadingAction: ShowLoadingAction?,
    var error: String? = null,
    var snackbar: String? = null,
    var dialog: String? = null
) {
    // The screen reads these under the names below.
    val activeCount get() = count
    val isSearchOpen get() = isSearchMode
    val maxCriteriaReached get() = maxReachedAlert
    val searchReset get() = loadingAction
}
