package app.screener.state

/**
 * One-off event: a new result list was loaded and the list scrolls back to its beginning.
 */
class ListLoadingState
