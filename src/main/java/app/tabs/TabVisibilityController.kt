package app.tabs

/**
 * Keeps one selected tab id and fires onTabSelected and onTabDeselected only while resumed.
 * Pausing deselects the current tab but keeps its id, so resuming selects it again.
 */
class TabVisibilityController(private var selectedTabId: String? = null) :
    TabSubscriptionContainer {
    private val tabSubscriptions: LinkedHashMap<String, TabSubscription> = LinkedHashMap()

    private var resumed = false

    override fun registerTab(tabSubscription: TabSubscription) {
        // Registering a second subscription with the same tabId replaces the first.
        tabSubscriptions[tabSubscription.tabId()] = tabSubscription
        if (resumed) {
            if (tabSubscription.tabId() == selectedTabId) {
                tabSubscription.onTabSelected()
            }
        }
    }

    override fun selectTab(newTabId: String) {
        // Selecting the tab that is already selected fires no callbacks.
        if (selectedTabId != null) {
            if (selectedTabId == newTabId) {
                return
            }
        }
        val prevTabId = selectedTabId
        selectedTabId = newTabId
        // While paused only the id changes, and the next onResume selects the new tab.
        if (resumed) {
            prevTabId?.let {
                tabSubscriptions[it]?.onTabDeselected()
            }
            tabSubscriptions[newTabId]?.onTabSelected()
        }
    }

    override fun onResume() {
        resumed = true
        selectedTabId?.let {
            tabSubscriptions[it]?.onTabSelected()
        }
    }

    override fun onPause() {
        resumed = false
        selectedTabId?.let {
            tabSubscriptions[it]?.onTabDeselected()
        }
    }
}
