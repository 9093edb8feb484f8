/*
 * Immutable header row for one sector group, holding its filter value, its label, and whether it
 * is expanded and selected.
 */
package zenralio.activity.screenersv2.industry

data class SectorItem(
    @get:JvmName("id") val id: String,
    val groupId: String,
    val filterValue: String,
    val label: String,
    val isOpened: Boolean,
    val isSectorSelected: Boolean,
) : IScreenerIndustryItem {

    override fun getId(): String = id
    override fun getItemType(): IScreenerIndustryItem.ItemType
        = IScreenerIndustryItem.ItemType.SECTOR
}
