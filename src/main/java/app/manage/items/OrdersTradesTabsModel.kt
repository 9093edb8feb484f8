/*
 * Supplies the storage model for managing the orders and trades tabs. It builds label and allowed
 * maps from every OrdersTradesPageType, keyed by the page type's code name. persist saves the
 * pages through StorageRegistry when user storage is available.
 */
package app.manage.items

import zenralio.app.R
import zenralio.shared.orderstrades.OrdersTradesPageType
import zenralio.shared.persistent.UserPersistentStorage

import manageable.StorageModel
import manageable.StorageRegistry

import app.resources.AndroidResources

class OrdersTradesTabsModel(storageKey: String) : StorageModel(storageKey) {

    /**
     * Filled on the first getLabelMap call. Later calls return the same map, so changes made by
     * callers stay in it.
     */
    lateinit var savedIdToLabelMap: HashMap<String, String>

    lateinit var savedIdToAllowedMap: HashMap<String, Boolean>

    override fun getAllowedMap(): MutableMap<String, Boolean> {
        if (!::savedIdToAllowedMap.isInitialized) {
            savedIdToAllowedMap = hashMapOf<String, Boolean>()
                    .apply {
                        for (orderType in OrdersTradesPageType.values()) {
                            // Each tab's initial allowed flag comes from enabledWithFilter(false).
                            this[orderType.codeName()] = orderType.enabledWithFilter(false)
                        }
                    }
        }
        return savedIdToAllowedMap
    }

    /**
     * Returns a new empty map on every call.
     */
    override fun getAllowedMapView(): HashMap<String, Boolean> = hashMapOf()

    override fun getLabelMap(): MutableMap<String, String> {
        if (!::savedIdToLabelMap.isInitialized) {
            savedIdToLabelMap = hashMapOf<String, String>()
                    .apply {
                        for (orderType in OrdersTradesPageType.values()) {
                            this[orderType.codeName()] = orderType.title()
                        }
                    }
        }
        return savedIdToLabelMap
    }

    override fun getPending(): Nothing? {
        return null
    }

    /**
     * Equals the number of items currently in getState(), so the minimum follows the state's item
     * count.
     */
    override fun getMinVisibleCount(): Int = getState().items.size

    override fun getManageTitle(): String = AndroidResources.getString(R.string.MANAGE_TABS)

    override fun persist() {
        // Nothing is saved when UserPersistentStorage.instance() returns null.
        UserPersistentStorage.instance()?.let { StorageRegistry.StorageOps.saveOrdersTradesPages(it) }
    }

    override fun getUnusedList(): Nothing? {
        return null
    }
}
