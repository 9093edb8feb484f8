package calraria

/**
 * Column widths of a table in pixels, in column order. isTablet marks the tablet table layout;
 * stretchToScreen asks for the columns to be widened to fill the screen when they are narrower.
 * Equal data means an unchanged table.
 */
data class ColumnWidthData(
    val columnWidths: List<Int>,
    val isTablet: Boolean,
    val stretchToScreen: Boolean
)
