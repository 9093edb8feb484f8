package zenralio.activity.screenersv2.list

import zenralio.shared.ui.calraria.celladapter.ITableCell

data class ScreenerRow(
    override val id: String,
    val cells: List<ITableCell>,
    val contractDescription: String?
) : IScreenerListItem {
    /**
     * Always SCREENER_ROW, so the adapter binds this item with ScreenerRowViewHolder.
     */
    override val itemType: IScreenerListItem.ItemType get() = IScreenerListItem.ItemType.SCREENER_ROW
}
