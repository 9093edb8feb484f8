/*
 * Column description for placeholder columns, with an id chosen by the caller, no header text and
 * a pixel width read from a dimension resource.
 */
package zenralio.shared.ui.calraria.celladapter

import app.resources.AndroidResources
import app.resources.ids.ColorIds

data class PlaceholderColumnData(
        override val columnId: String,
        val headerText: String?,
        override val columnWidthPx: Int
) : IColumnData {

    companion object {
        /**
         * The width is looked up again on every call, so each created column reflects the resource
         * value at that moment.
         */
        fun create(id : String): PlaceholderColumnData = PlaceholderColumnData(
                columnId = id,
                headerText = null,
                columnWidthPx = AndroidResources.getDimensionPixels(ColorIds.placeholderColumnWidth))
    }
    override val type: IColumnData.Type get() {
        return IColumnData.Type.PLACEHOLDER
    }
}
