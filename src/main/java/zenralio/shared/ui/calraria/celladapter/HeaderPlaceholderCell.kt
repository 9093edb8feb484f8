/*
 * Marks a header slot with no content, identified only by its id.
 */
package zenralio.shared.ui.calraria.celladapter

data class HeaderPlaceholderCell(override val id: String) : ITableCell {
    override val itemType: ItemType
        get() = ItemType.HEADER_PLACEHOLDER
}
