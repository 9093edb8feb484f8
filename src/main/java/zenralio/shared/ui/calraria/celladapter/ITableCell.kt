package zenralio.shared.ui.calraria.celladapter

/**
 * One cell of a table row. Its item type is also the cell's view type in CellAdapter.
 */
interface ITableCell {
    val id: String
    val itemType: ItemType

    enum class ItemType(val id: Int) {
        DEFAULT(0),
        SYMBOL_EXCHANGE(1),
        HEADER(2),
        IMAGE(3),
        TICKER(4),
        RANK(5),
        PLACEHOLDER(6),
        HEADER_PLACEHOLDER(7)
    }
}

/** The cells of this package name the item type by its short name. */
typealias ItemType = ITableCell.ItemType
