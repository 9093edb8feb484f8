/*
 * Holds one screener table row, made of its id, its cells and an optional contract description,
 * and reports the SCREENER_ROW item type.
 */
package zenralio.activity.screenersv2.list

import zenralio.shared.ui.calraria.celladapter.ITableCell

data class ScreenerRow(
    @get:JvmName("id") val id: String,
    val cells: List<ITableCell>,
    val contractDescription: String?
) : IScreenerListItem {

    override fun getId(): String = id
    override fun getItemType(): IScreenerListItem.ItemType = IScreenerListItem.ItemType.SCREENER_ROW
}
