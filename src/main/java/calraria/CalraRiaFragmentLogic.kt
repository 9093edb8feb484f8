package calraria

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import zenralio.shared.ui.calraria.TableRowLayoutManager

/**
 * Shared state of one table screen: the column widths, the frozen column count and the
 * horizontal scroll offset that every row (and the header row) follows. Each row is a
 * horizontal RecyclerView laid out by TableRowLayoutManager; when the offset changes, every row
 * found in the list and the header is laid out again.
 */
class CalraRiaFragmentLogic(
    private val rvList: RecyclerView,
    private val rvHeader: RecyclerView?,
    private val screenWidth: Int,
    private val columnWidthData: ColumnWidthData,
    arguments: Bundle?
) : ColumnWidthProvider, TableHorizontalOffsetProvider, TableLayoutHorizontalWindowProvider {

    class TableConfig(val isTablet: Boolean)

    val tableConfig = TableConfig(columnWidthData.isTablet)

    private val widths: List<Int> = stretch(columnWidthData, screenWidth)
    private val totalWidth: Int = widths.sum()
    private var pinnedColumnCount = 0
    private var offset: Int = arguments?.getInt(KEY_HORIZONTAL_OFFSET, 0) ?: 0
    private var firstVisible = 0
    private var lastVisible = -1
    private var windowStart = 0

    init {
        computeWindow()
    }

    fun columnWidthData(): ColumnWidthData = columnWidthData

    fun tableHorizontalOffsetProvider(): TableHorizontalOffsetProvider = this

    fun tableLayoutHorizontalWindowProvider(): TableLayoutHorizontalWindowProvider = this

    fun columnWidthProvider(): ColumnWidthProvider = this

    fun getScrollState(): TableHorizontalOffsetProvider = this

    fun getColumnState(): ColumnWidthProvider = this

    fun setPinnedColumnCount(count: Int) {
        val newCount = count.coerceIn(0, widths.size)
        if (newCount != pinnedColumnCount) {
            pinnedColumnCount = newCount
            relayoutRows()
        }
    }

    /** Back to the first row and the first column. */
    fun scrollToBeginning() {
        rvList.scrollToPosition(0)
        if (offset != 0) {
            offset = 0
            windowChanged()
            offsetChanged()
        }
    }

    /** Keeps the horizontal offset, so a recreated screen shows the same columns. */
    fun saveState(bundle: Bundle?) {
        bundle?.putInt(KEY_HORIZONTAL_OFFSET, offset)
    }

    // ColumnWidthProvider

    override fun itemCount(): Int = widths.size

    override fun columnCount(): Int = pinnedColumnCount

    override fun columnWidth(index: Int): Int = widths[index]

    override fun maxColumnWidth(): Int = totalWidth

    override fun getColumnCount(): Int = widths.size

    override fun getFrozenColumnCount(): Int = pinnedColumnCount

    override fun getColumnWidths(): List<Int> = widths

    // TableHorizontalOffsetProvider

    override fun getHorizontalOffset(): Int = offset

    override fun setHorizontalOffset(offset: Int) {
        this.offset = offset
    }

    override fun offsetChanged() {
        // The window follows the offset before the rows are laid out again.
        computeWindow()
        relayoutRows()
    }

    // TableLayoutHorizontalWindowProvider

    override fun firstVisibleIndex(): Int = firstVisible

    override fun lastVisibleIndex(): Int = lastVisible

    override fun windowOffset(): Int = windowStart

    override fun windowChanged() {
        computeWindow()
    }

    private fun viewWidth(): Int = if (rvList.width > 0) rvList.width else screenWidth

    private fun computeWindow() {
        val visibleWidth = viewWidth()
        var start = 0
        var first = -1
        var last = -1
        var firstStart = 0
        for (i in widths.indices) {
            val left = start + offset
            val right = left + widths[i]
            if (right > 0 && left < visibleWidth) {
                if (first < 0) {
                    first = i
                    firstStart = left
                }
                last = i
            }
            start += widths[i]
        }
        if (first < 0) {
            firstVisible = 0
            lastVisible = -1
            windowStart = 0
        } else {
            firstVisible = first
            lastVisible = last
            windowStart = firstStart
        }
    }

    private fun relayoutRows() {
        rvHeader?.let { relayoutIn(it) }
        for (i in 0 until rvList.childCount) {
            relayoutIn(rvList.getChildAt(i))
        }
    }

    private fun relayoutIn(view: View) {
        if (view is RecyclerView) {
            val layoutManager = view.layoutManager
            if (layoutManager is TableRowLayoutManager) {
                layoutManager.relayout()
                return
            }
        }
        if (view is ViewGroup && view !== rvList) {
            for (i in 0 until view.childCount) {
                relayoutIn(view.getChildAt(i))
            }
        }
    }

    companion object {
        private const val KEY_HORIZONTAL_OFFSET = "calraria.horizontal_offset"

        /** Widens the columns in proportion to fill the screen when asked and when they are narrower. */
        private fun stretch(data: ColumnWidthData, screenWidth: Int): List<Int> {
            val widths = data.columnWidths
            val total = widths.sum()
            if (!data.stretchToScreen || total <= 0 || total >= screenWidth) {
                return widths.toList()
            }
            val result = widths.map { it * screenWidth / total }.toMutableList()
            result[result.size - 1] += screenWidth - result.sum()
            return result
        }
    }
}
