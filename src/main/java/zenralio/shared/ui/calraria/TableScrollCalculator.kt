/*
 * Turns a horizontal scroll request into a clamped change of the shared table offset and returns
 * how much of the request was used. The offset is kept between 0 and viewMeasuredWidth minus the
 * larger of maxColumnWidth() and the view width. The offset and window providers are notified only
 * when the value actually changes.
 */
package zenralio.shared.ui.calraria

import kotlin.math.max
import calraria.ColumnWidthProvider
import calraria.TableHorizontalOffsetProvider
import calraria.TableLayoutHorizontalWindowProvider

abstract class TableScrollCalculator {
    companion object {
        fun calculateScrollDelta(
            childCount: Int,
            dx: Int,
            isRtl: Boolean,
            viewMeasuredWidth: Int,
            tableHorizontalOffsetProvider: TableHorizontalOffsetProvider,
            columnWidthProvider: ColumnWidthProvider,
            tableLayoutHorizontalWindowProvider: TableLayoutHorizontalWindowProvider
        ): Int {
            if (childCount == 0 || dx == 0) {
                return 0
            }
            // RTL flips the sign so the stored offset moves the same way in both directions.
            val realDelta = if (isRtl) -dx else dx
            val oldTableHorizontalOffset = tableHorizontalOffsetProvider.horizontalOffset
            // Example: width 400 and maxColumnWidth 1000 give a limit of -600; with an old offset
            // of 0 and dx 30, the offset becomes -30 and 30 is returned. If maxColumnWidth is at
            // most the width, the limit is 0 and nothing scrolls.
            val maxScrollOffsetLimit = viewMeasuredWidth - max(columnWidthProvider.maxColumnWidth(), viewMeasuredWidth)
            tableHorizontalOffsetProvider.horizontalOffset =
                (tableHorizontalOffsetProvider.horizontalOffset - realDelta).coerceIn(
                    maxScrollOffsetLimit,
                    0
                )
            if ((oldTableHorizontalOffset != tableHorizontalOffsetProvider.horizontalOffset)) {
                tableHorizontalOffsetProvider.offsetChanged()
                tableLayoutHorizontalWindowProvider.windowChanged()
            }
            // RTL negates the consumed amount again, so the result has the same sign as dx.
            val currentScrollOffset = if (isRtl) {
                -(oldTableHorizontalOffset - tableHorizontalOffsetProvider.horizontalOffset)
            } else {
                oldTableHorizontalOffset - tableHorizontalOffsetProvider.horizontalOffset
            }
            return currentScrollOffset
        }
    }
}
