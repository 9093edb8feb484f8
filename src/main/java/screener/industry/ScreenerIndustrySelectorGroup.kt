/*
 * Holds one sector's screener rows and flattens them into list items: the sector row always, its
 * industry list only while the sector is open, and the divider only when asked for.
 */
package screener.industry

import zenralio.activity.screenersv2.industry.IScreenerIndustryItem

import zenralio.activity.screenersv2.industry.DividerItem
import zenralio.activity.screenersv2.industry.IndustryListItem
import zenralio.activity.screenersv2.industry.SectorItem

data class ScreenerIndustrySelectorGroup(
    val groupId: String,
    var sectorItem: SectorItem,
    var industryListItem: IndustryListItem,
    var dividerItem: DividerItem
) {
    fun toList(
        withDivider: Boolean
    ): List<IScreenerIndustryItem> {
        return ArrayList<IScreenerIndustryItem>().apply {
            add(sectorItem)

            // A closed sector with a divider yields two items, the sector and then the divider.
            if (sectorItem.isOpened) {
                add(industryListItem)
            }

            if (withDivider) {
                add(dividerItem)
            }
        }
    }
}
