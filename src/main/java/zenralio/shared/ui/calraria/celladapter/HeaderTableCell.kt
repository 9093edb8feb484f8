/*
 * Immutable header cell data holding its text, display rules and a sort direction that may be
 * null.
 */
package zenralio.shared.ui.calraria.celladapter

data class HeaderTableCell(
    override val id: String,
    val value: String?,
    val uiDisplayRules: UIDisplayRules,
    val sortDirection: HeaderTableCellSortDirection?
) : ITableCell {
    override val itemType: ITableCell.ItemType
        get() = ITableCell.ItemType.HEADER

    enum class HeaderTableCellSortDirection {
        DESCENDING, ASCENDING
    }
}
