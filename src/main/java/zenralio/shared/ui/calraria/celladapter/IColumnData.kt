package zenralio.shared.ui.calraria.celladapter

/**
 * One column of a screener table: its id, its width in pixels and which kind of cells it holds.
 */
interface IColumnData {
    val columnId: String
    val columnWidthPx: Int
    val type: Type

    enum class Type {
        DYNAMIC, RANK, TICKER, PLACEHOLDER
    }
}
