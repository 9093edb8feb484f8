package app.screener.criteria

/** One-off event: the search field was opened and starts empty. */
class ShowLoadingAction
