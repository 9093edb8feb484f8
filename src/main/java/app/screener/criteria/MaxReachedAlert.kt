package app.screener.criteria

/** One-off event: no more criteria can be selected on the multi-sort screen. */
class MaxReachedAlert
