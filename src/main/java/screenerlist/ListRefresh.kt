package screenerlist

/**
 * One-off event: the list was reloaded, so the view scrolls back to its top.
 */
class ListRefresh
