package app.manage.items

import manageable.StorageModel

/**
 * Generates a StorageModel for a manage screen based on its storage key.
 */
object  StorageModelFactory {

    /**
     * Only these two keys are mapped. Any other key throws, which also fails ManageItemsViewModel
     * construction.
     */
    fun createModel(storageKey: String): StorageModel {
        return when (storageKey) {
            "PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY" -> {
                RibbonMetricsModel(storageKey)
            }

            "ORDERS_TRADES_PAGES" -> {
                OrdersTradesTabsModel(storageKey)
            }

            else -> {
                throw IllegalArgumentException("Storage key not mapped to model class")
            }
        }
    }

}
