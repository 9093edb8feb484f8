package zenralio.shared.ui.calraria.celladapter

import zenralio.app.R

/**
 * The state icon in front of a row: none, or the icon of the row's market data state.
 */
data class TickerCell(
    override val id: String,
    val tickerType: TickerType?
) : ITableCell {
    override val itemType: ItemType
        get() = ItemType.TICKER

    enum class TickerType(val imageResId: Int, val colorAttr: Int) {
        FROZEN(R.drawable.ic_ticker_frozen, R.attr.tableCellTextColor),
        DELAYED(R.drawable.ic_ticker_delayed, R.attr.tableCellTextColor)
    }
}
