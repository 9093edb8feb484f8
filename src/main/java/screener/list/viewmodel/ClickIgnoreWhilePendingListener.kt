package screener.list.viewmodel

/**
 * One-off event: the toolbar's action button was tapped.
 */
class ClickIgnoreWhilePendingListener
