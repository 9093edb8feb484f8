package layoutdebug

import calraria.ColumnWidthData
import zenralio.activity.layoutmanager.debug.ILayoutManagerDebugHeaderCell
import zenralio.activity.layoutmanager.debug.ILayoutManagerDebugItem

/**
 * What the layout-manager test screen shows: the rows, the header cells, the column widths and
 * an optional status message not yet shown.
 */
data class LayoutManagerDebugState(
    val rows: List<ILayoutManagerDebugItem>,
    val headers: List<ILayoutManagerDebugHeaderCell>,
    val columnWidthData: ColumnWidthData,
    var status: StatusMessage?
)
