/*
 * Builds dynamic table column descriptions from web-app column descriptors. createAll takes the
 * first field of each column, and createColumnData estimates a pixel width from the format's
 * character count, then fits an upper-cased header label to that width and derives display rules.
 * Width estimation and text measurement share companion values: a 120dp default width, an
 * extra-width dimension and a TextPaint at the header text size. Columns without field descriptors
 * are logged and left out.
 */
package zenralio.shared.ui.calraria.celladapter

import android.text.TextPaint
import zenralio.shared.columnchooser.ColumnRules
import zenralio.shared.columnchooser.WebAppColumn
import zenralio.shared.util.BaseUIUtil
import column.WebAppColumnsDescriptorWrapper
import app.resources.ids.ColorIds
import app.resources.AndroidResources
import utils.Logger
import java.util.Locale

/**
 * When built through createColumnData, headerText holds the fitted upper-cased label and fixTag
 * comes from the column's first field descriptor.
 */
data class DynamicColumnData(
    override val columnId: String,
    val headerText: String?,
    override val columnWidthPx: Int,
    val fixTag: Int,
    val isInstrument: Boolean,
    val uiDisplayRules: UIDisplayRules
) : IColumnData {

    override val type: IColumnData.Type
        get() = IColumnData.Type.DYNAMIC

    companion object {
        /**
         * With no character count, the result is the default width plus the extra width. Otherwise
         * fixed-width columns count as 16 characters, and integer division truncates. For example,
         * with a default width of 360px, 15 characters give 15 * 360 / 30 = 180px and a
         * fixed-width column gives 192px.
         */
        fun estimateWidth(column: WebAppColumnsDescriptorWrapper.ColumnDescriptor): Int {
            val len = WebAppColumn.getCharCount(column.format())
            return if (len == null) {
                defaultWidthPx + minWidthPx
            } else {
                val correct = if (ColumnRules.usesFixedWidth(column)) {
                    16
                } else {
                    len
                }
                // scale the default width by the column length relative to 30
                correct * defaultWidthPx / 30
            }
        }

        /**
         * Alternatives are tried only when the display name fills at least 90% of the column. Each
         * narrower alternative either is returned at once when under 90%, or becomes the new best.
         * For a 200px column with a 190px name (0.95), an alternative at 185px (0.925) becomes the
         * best, and a later one at 150px (0.75) is returned.
         */
        fun fitDisplayName(
            column: WebAppColumnsDescriptorWrapper.ColumnDescriptor,
            columnWidth: Int
        ): String {
            // pick a shorter alternative name when the display name takes too much of the column width

            //we always set real label if we haven't found any better option
            var res = column.displayName().uppercase(Locale.getDefault())
            var textWidth = measurePaint.measureText(res)
            val differentNames = column.differentNames()
            if (differentNames != null && isWithinWidth(columnWidth, textWidth)) {
                for (name in differentNames) {
                    if (!name.isNullOrBlank()) {
                        val otherWidth = measurePaint.measureText(
                            name.uppercase(Locale.getDefault())
                        )
                        //We are interested only if the width is less than the current name
                        if (otherWidth < textWidth) {
                            if (!isWithinWidth(columnWidth, otherWidth)) {
                                // the name fits
                                return name.uppercase(Locale.getDefault())
                            }

                            //set this name if it's better
                            res = name.uppercase(Locale.getDefault())
                            textWidth = otherWidth
                        }
                    }
                }
            }
            return res
        }

        /**
         * The division is done in floats. A zero column width gives infinity for positive text,
         * which counts as within, and NaN for zero text, which does not.
         */
        fun isWithinWidth(columnWidth: Int, textWidth: Float): Boolean {
            // true when the text takes at least 90% of the column width
            val delta = 0.9
            return textWidth / columnWidth >= delta
        }

        fun createColumnData(
            column: WebAppColumnsDescriptorWrapper.ColumnDescriptor,
            field: WebAppColumnsDescriptorWrapper.FieldDescriptor
        ): DynamicColumnData {
            // The width must be computed first, because the header label is fitted against it.
            val columnWidth = estimateWidth(column)
            return DynamicColumnData(
                columnId = column.id(),
                headerText = fitDisplayName(column, columnWidth),
                columnWidthPx = columnWidth,
                fixTag = field.fixTag(),
                isInstrument = ColumnRules.isInstrument(column),
                uiDisplayRules = UIDisplayRules.fromDescriptors(column, field)
            )
        }

        fun createAll(
            cols: Set<WebAppColumnsDescriptorWrapper.ColumnDescriptor>,
            handleField: ((WebAppColumnsDescriptorWrapper.FieldDescriptor) -> Unit)?
        ): List<DynamicColumnData> {
            val res = mutableListOf<DynamicColumnData>()
            // Columns are mapped to nullable results so that empty-descriptor columns drop out,
            // while the rest keep the set's iteration order.
            val colData = cols.map { column ->
                if (column.fieldDescriptors().isEmpty()) {
                    Logger.log("No field descriptor for column ${column.id()}")
                    null
                } else {
                    val field = column.fieldDescriptors()[0] // only the first field is used
                    // The callback runs once for each kept column's first field, before that
                    // column's data is created.
                    handleField?.invoke(field)
                    createColumnData(column, field)
                }
            }

            colData.forEach {
                it?.let { res.add(it) }
            }

            return res
        }

        private val defaultWidthPx = BaseUIUtil.dpToPx(120)
        private val minWidthPx =
            AndroidResources.getDimensionPixels(ColorIds.dynamicColumnExtraWidth)
        /**
         * Measured widths come out in pixels at the header text size, so they compare directly
         * with the pixel column widths.
         */
        private val measurePaint = TextPaint().apply {
            this.textSize =
                AndroidResources.getDimensionPixels(ColorIds.tableHeaderTextSize).toFloat()
        }
    }
}
