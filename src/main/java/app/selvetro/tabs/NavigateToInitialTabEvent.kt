package app.selvetro.tabs

/**
 * One-off event: the pager goes back to its initial tab.
 */
class NavigateToInitialTabEvent
