package manageable

import zenralio.shared.persistent.UserPersistentStorage
import zenralio.shared.ui.manageitems.ManageableItemConfig

/**
 * The manage-items configs of the logged-in user, by storage key. Loaded from the user's storage
 * when it registers, written back by the save operations.
 */
object StorageRegistry {
    const val ORDERS_TRADES_PAGES = "ORDERS_TRADES_PAGES"
    const val RIBBON_METRICS = "PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY"

    private val KEYS = listOf(ORDERS_TRADES_PAGES, RIBBON_METRICS)
    private val configs = HashMap<String, ManageableItemConfig>()

    @JvmStatic
    fun config(storageKey: String): ManageableItemConfig? = synchronized(configs) { configs[storageKey] }

    @JvmStatic
    fun put(storageKey: String, config: ManageableItemConfig) {
        synchronized(configs) { configs[storageKey] = config }
    }

    object StorageOps {
        /** Replaces the configs with the ones stored for this user. */
        @JvmStatic
        fun register(storage: UserPersistentStorage) {
            synchronized(configs) {
                configs.clear()
                for (key in KEYS) {
                    storage.getManageableItemConfig(key)?.let { configs[key] = it }
                }
            }
        }

        @JvmStatic
        fun saveOrdersTradesPages(storage: UserPersistentStorage) = save(storage, ORDERS_TRADES_PAGES)

        @JvmStatic
        fun saveRibbonMetrics(storage: UserPersistentStorage) = save(storage, RIBBON_METRICS)

        private fun save(storage: UserPersistentStorage, key: String) {
            config(key)?.let { storage.saveManageableItemConfig(key, it) }
        }
    }
}
