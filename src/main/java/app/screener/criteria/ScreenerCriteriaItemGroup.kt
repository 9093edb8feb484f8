/*
 * Keeps the list items that make up one screener criteria group and flattens them into the ordered
 * list shown on screen. The toggle item is always first. Which panels follow depends on whether
 * the toggle is selected, whether a factor-sort panel exists, whether the filter icon is selected,
 * and whether the filter panel has a histogram snapshot.
 */
package app.screener.criteria

import zenralio.activity.screenersv2.criteria.IScreenerCriteriaItem

import zenralio.activity.screenersv2.criteria.CompanyCountItem
import zenralio.activity.screenersv2.criteria.DividerItem
import zenralio.activity.screenersv2.criteria.FactorSortPanelItem
import zenralio.activity.screenersv2.criteria.FilterPanelItem
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaToggleItem

/**
 * Structure to keep track of group of criteria list items
 */
data class ScreenerCriteriaItemGroup(
    val filterId: String,
    val hmdsColIdSet: Set<Any>,
    var toggleItem: ScreenerCriteriaToggleItem,
    var filterPanelItem: FilterPanelItem,
    var factorSortPanelItem: FactorSortPanelItem?,
    /**
     * Company count item.
     */
    var companyCountItem: CompanyCountItem,
    private var divider: DividerItem,
) {

    /**
     * Builds the criteria item list of this group; the divider is appended when [isDividerVisible] is true.
     */
    fun buildItemList(isDividerVisible: Boolean): List<IScreenerCriteriaItem> {
        val itemList = mutableListOf<IScreenerCriteriaItem>()
        itemList.add(toggleItem)
        // An unselected group shows only its toggle, plus the divider if requested. For example, a
        // selected group with a sort panel and the filter icon off gives [toggle, factorSort].
        // With the filter icon on and a snapshot present it gives [toggle, filterPanel,
        // companyCount, factorSort].
        if (toggleItem.isSelected) {
            factorSortPanelItem?.let { factorSortPanelItem ->
                if (toggleItem.isFilterIconSelected) {
                    itemList.add(filterPanelItem)
                    // The company count is listed only when the filter panel holds a non-null
                    // histogram snapshot.
                    filterPanelItem.histogramSnapshot?.let {
                        itemList.add(companyCountItem)
                    }
                    itemList.add(factorSortPanelItem)
                } else {
                    itemList.add(factorSortPanelItem)
                }
            } ?: run {
                itemList.add(filterPanelItem)
                filterPanelItem.histogramSnapshot?.let {
                    itemList.add(companyCountItem)
                }
            }
        }
        if (isDividerVisible) {
            itemList.add(divider)
        }
        return itemList
    }
}
