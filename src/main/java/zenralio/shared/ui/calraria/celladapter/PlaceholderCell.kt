/*
 * Table cell that carries only an id and always reports ItemType.PLACEHOLDER; data-class equality
 * and hashing rest on cellId alone.
 */
package zenralio.shared.ui.calraria.celladapter

data class PlaceholderCell(
        private val cellId: String) : ITableCell
{
    override val itemType : ItemType get() {
        return ItemType.PLACEHOLDER
    }

    override val id : String get() {
        return cellId
    }

    override fun toString () : String {
        return "PlaceholderCell(id=$cellId)"
    }
}
