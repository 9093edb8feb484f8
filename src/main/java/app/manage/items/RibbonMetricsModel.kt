/*
 * Supplies the storage model for choosing portfolio ribbon metrics. It builds label and allowed
 * maps keyed by metric id from PortfolioRibbonData, leaving out static entries. Both maps are
 * built once and then reused.
 */
package app.manage.items

import zenralio.activity.account.PortfolioRibbonData
import zenralio.app.R
import zenralio.shared.persistent.UserPersistentStorage

import manageable.StorageModel
import manageable.StorageRegistry

import app.resources.AndroidResources

class RibbonMetricsModel(storageKey: String) : StorageModel(storageKey) {

    lateinit var savedIdToLabelMap: MutableMap<String, String>

    lateinit var savedIdToAllowedMap: MutableMap<String, Boolean>

    override fun getHiddenTitle(): String = AndroidResources.getString(R.string.HIDDEN)

    override fun getAllowedMap(): MutableMap<String, Boolean> {
        if (!::savedIdToAllowedMap.isInitialized) {
            // Uses values() order here but valuesInOrder() for labels. mutableMapOf keeps
            // insertion order, and a repeated id keeps its last value.
            savedIdToAllowedMap =
                    PortfolioRibbonData.values()
                                       .filter { !it.isStatic }
                                       .associateTo(mutableMapOf()) { it.id to it.allowed() }

        }
        return savedIdToAllowedMap
    }

    /**
     * Returns the same backing map as getAllowedMap, not a copy.
     */
    override fun getAllowedMapView(): Map<String, Boolean> = getAllowedMap()

    override fun getLabelMap(): MutableMap<String, String> {
        if (!::savedIdToLabelMap.isInitialized) {
            savedIdToLabelMap = PortfolioRibbonData
                               .valuesInOrder()
                               .filter { !it.isStatic }
                               .associateTo(mutableMapOf()) { it.id to (it.longLabel ?: "") }
        }
        return savedIdToLabelMap
    }

    /**
     * At least one metric must stay visible.
     */
    override fun getMinVisibleCount(): Int = 1

    override fun getManageTitle(): String = AndroidResources.getString(R.string.RIBBON_MANAGE_METRICS)

    override fun persist() {
        // Nothing is saved when UserPersistentStorage.instance() returns null.
        UserPersistentStorage.instance()?.let { StorageRegistry.StorageOps.saveRibbonMetrics(it) }
    }
}
