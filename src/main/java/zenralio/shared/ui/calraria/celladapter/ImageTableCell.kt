/*
 * Carries a server icon id and display rules for an image cell.
 */
package zenralio.shared.ui.calraria.celladapter

data class ImageTableCell(
    override val id: String,
    val serverIconId: String?,
    val uiDisplayRules: UIDisplayRules
) : ITableCell {
    override val itemType: ItemType
        get() = ItemType.IMAGE
}
