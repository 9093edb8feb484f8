package app.tabs

/**
 * The tab registry as the tab pages and their host presenter see it: pages subscribe themselves
 * as tabs, and the host forwards reload and refresh requests.
 */
interface TabSubscriptionContainer : PlatformRegistry {
    fun subscribeTab(subscription: TabSubscription) = registerTab(subscription)

    fun addTabSubscription(subscription: TabSubscription) = subscribeTab(subscription)

    /** Asks the tab pages to refresh; nothing to do for a plain registry. */
    fun refresh() {}

    /** Asks the tab pages to reload their screener; nothing to do for a plain registry. */
    fun reloadScreener() {}

    fun onReload() = reloadScreener()

    fun onRefreshTabs() = refresh()
}
