/*
 * Column description for the rank column that always reports the RANK type.
 */
package zenralio.shared.ui.calraria.celladapter

import app.resources.AndroidResources
import app.resources.ids.ColorIds

data class RankColumnData(
    override val columnId: String,
    val headerText: String?,
    override val columnWidthPx: Int
) : IColumnData {
    companion object {
        /**
         * Every instance from create shares the fixed id rank_column and a null header, so two
         * created columns differ only if their widths do.
         */
        fun create(): RankColumnData = RankColumnData(
            columnId = "rank_column",
            headerText = null,
            columnWidthPx = AndroidResources.getDimensionPixels(ColorIds.rankColumnWidth))
    }

    override val type: IColumnData.Type get() {
        return IColumnData.Type.RANK
    }
}
