package app.tabs

/**
 * The tab registry of a tabbed screen: tab pages register by id, one tab is selected, and the
 * selection is delivered while the screen is resumed.
 */
interface PlatformRegistry {
    fun registerTab(tabSubscription: TabSubscription)

    fun selectTab(newTabId: String)

    fun onResume()

    fun onPause()
}
