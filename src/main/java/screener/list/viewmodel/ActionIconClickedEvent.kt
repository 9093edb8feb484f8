package screener.list.viewmodel

/**
 * One-off event: the toolbar's action icon was tapped.
 */
class ActionIconClickedEvent
