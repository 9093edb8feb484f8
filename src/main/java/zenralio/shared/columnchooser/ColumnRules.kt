package zenralio.shared.columnchooser

import column.WebAppColumnsDescriptorWrapper

/**
 * Rules of web-app columns that follow from their descriptor's display rules.
 */
object ColumnRules {
    /** Columns whose values have a fixed width (e.g. dates, codes). */
    @JvmStatic
    fun usesFixedWidth(column: WebAppColumnsDescriptorWrapper.ColumnDescriptor): Boolean =
        column.displayRules().contains(WebAppColumnsDescriptorWrapper.DisplayRules.FIXED_WIDTH)

    /** The column that names the instrument of the row. */
    @JvmStatic
    fun isInstrument(column: WebAppColumnsDescriptorWrapper.ColumnDescriptor): Boolean =
        column.displayRules().contains(WebAppColumnsDescriptorWrapper.DisplayRules.INSTRUMENT)
}
