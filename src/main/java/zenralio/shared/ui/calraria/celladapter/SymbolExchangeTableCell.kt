/*
 * Table cell that pairs a symbol with its exchange and the display rules for drawing it, and
 * always reports the SYMBOL_EXCHANGE item type.
 */
package zenralio.shared.ui.calraria.celladapter

/**
 * Cell data structure for ticker cells.
 */
data class SymbolExchangeTableCell(
    private val cellId: String,
    val symbol: String,
    val exchange: String,
    val uiDisplayRules: UIDisplayRules
) : ITableCell {

    override val itemType: ItemType get() {
        return ItemType.SYMBOL_EXCHANGE
    }

    override val id: String get() {
        return cellId
    }

    /**
     * Lists the same fields as the generated toString would, but shows cellId under the name id.
     */
    override fun toString(): String {
        return "SymbolExchangeTableCell(id=$cellId, symbol=$symbol, exchange=$exchange, uiDisplayRules=$uiDisplayRules)"
    }
}
