/*
 * Column description for the ticker column with the fixed id ticker_column, no header text and a
 * pixel width read from a dimension resource; it reports the TICKER type.
 */
package zenralio.shared.ui.calraria.celladapter

import app.resources.AndroidResources
import app.resources.ids.ColorIds

data class TickerColumnData(
    override val columnId: String,
    val headerText: String?,
    override val columnWidthPx: Int
) : IColumnData {
    companion object {
        fun create(): TickerColumnData = TickerColumnData(
            columnId = "ticker_column",
            headerText = null,
            columnWidthPx = AndroidResources.getDimensionPixels(ColorIds.tickerColumnWidth))
    }

    override val type: IColumnData.Type get() {
        return IColumnData.Type.TICKER
    }
}
