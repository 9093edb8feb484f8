package zenralio.shared.ui.calraria.celladapter

/**
 * Equality rests only on cellId, so placeholders with the same id compare equal.
 */
data class PlaceholderCell(
        private val cellId: String) : ITableCell
{
    override fun getItemType() : ItemType {
        return ItemType.PLACEHOLDER
    }

    override fun getId() : String {
        return cellId
    }

    override fun toString () : String {
        return "PlaceholderCell(id=$cellId)"
    }
}
