package app.tabs

/**
 * A tab page that follows its tab's selection: it is told when its tab is selected and when it is
 * left, while the screen is resumed.
 */
interface TabSubscription {
    fun tabId(): String

    fun onTabSelected()

    fun onTabDeselected()
}
