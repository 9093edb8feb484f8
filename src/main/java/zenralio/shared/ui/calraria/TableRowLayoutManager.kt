/*
 * Layout manager for a single table row that places each cell as a full-height column, takes each
 * column's width from the column width provider and mirrors positions in right-to-left layouts.
 * fillRows scraps the attached views and lays out the cells in the provider's visible window,
 * shifted by the window offset. It then lays out the first columnCount cells from x = 0 and
 * recycles whatever is left in scrap. Horizontal scrolling moves no views here; it hands the delta
 * to TableScrollCalculator, which updates the shared offset. The last recycler is kept so
 * relayout() can rerun fillRows outside a layout pass.
 */
package zenralio.shared.ui.calraria

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import androidx.recyclerview.widget.RecyclerView.LayoutParams
import androidx.recyclerview.widget.RecyclerView.Recycler
import zenralio.shared.util.BaseUIUtil
import calraria.CalraRiaFragmentLogic

class TableRowLayoutManager(calraRiaFragmentLogic: CalraRiaFragmentLogic) : LayoutManager() {
    private val isRtl = BaseUIUtil.isRtl()
    private val tableHorizontalOffsetProvider = calraRiaFragmentLogic.tableHorizontalOffsetProvider()
    private val tableLayoutHorizontalWindowProvider = calraRiaFragmentLogic.tableLayoutHorizontalWindowProvider()
    private val columnWidthProvider = calraRiaFragmentLogic.columnWidthProvider()
    /**
     * Holds the recycler from the most recent fillRows call; while it is null, relayout() does
     * nothing.
     */
    var scrapRecycler: Recycler? = null

    override fun onLayoutChildren(
        recycler: Recycler,
        state: RecyclerView.State,
    ) {
        fillRows(recycler)
    }

    fun fillRows(recycler: Recycler) {
        scrapRecycler = recycler
        // If the adapter's item count differs from the provider's, the pass is skipped and the
        // attached views stay as they are.
        if ((itemCount != columnWidthProvider.itemCount())) {
            return
        }
        val columnCount = columnWidthProvider.columnCount()
        detachAndScrapAttachedViews(recycler)
        val topOffset = 0
        var currentRowX = topOffset
        // Example: window 3..5 with widths 80, 120 and 100 and columnCount 2 places items 3, 4 and
        // 5 at x 0, 80 and 200, before the window offset is added.
        for (i in tableLayoutHorizontalWindowProvider.firstVisibleIndex()..tableLayoutHorizontalWindowProvider.lastVisibleIndex()) {
            val columnWidth = columnWidthProvider.columnWidth(i)
            // Indices below columnCount are skipped here because layoutAllItems places them
            // without the window offset; with columnCount 0, every window index is laid out.
            if (columnCount == 0 || i >= columnCount) {
                layoutItem(i, recycler, currentRowX, columnWidth, true)
            }
            currentRowX += columnWidth
        }
        layoutAllItems(recycler)
        // recycle the views left over in the scrap list
        recycler.scrapList.toList().forEach {
            recycler.recycleView(it.itemView)
        }
    }

    /**
     * The receiver is not read; this gives -1 in RTL and 1 otherwise, which flips the direction of
     * the window offset.
     */
    private val Boolean.windowMultiplier get() = when {
        isRtl -> -1
        else -> 1
    }

    private fun layoutItem(
        itemViewIndex: Int,
        recycler: Recycler,
        currentRowX: Int,
        columnWidth: Int,
        applyWindowOffset: Boolean
    ) {
        val itemView = recycler.getViewForPosition(itemViewIndex)
        val horizontalViewScrollOffset = when {
            applyWindowOffset -> tableLayoutHorizontalWindowProvider.windowOffset() * applyWindowOffset.windowMultiplier
            else -> 0
        }
        val left: Int
        val right: Int
        // LTR example: x 100, offset 20 and width 50 give 120..170. In RTL with a 400-px row, the
        // offset is negated to -20, giving right 280 and left 230.
        if (isRtl) {
            right = width - currentRowX + horizontalViewScrollOffset
            left = right - columnWidth
        } else {
            left = currentRowX + horizontalViewScrollOffset
            right = left + columnWidth
        }
        val bottom = height
        addView(itemView)
        val layoutParams = itemView.layoutParams
        // Params are rewritten only when they differ from the column size, because assigning
        // layoutParams requests a new layout.
        if ((layoutParams.width != columnWidth || layoutParams.height != height)) {
            layoutParams.width = columnWidth
            layoutParams.height = height
            itemView.layoutParams = layoutParams
        }
        // Zero used space is passed; the final bounds come from layoutDecorated with the computed
        // column edges.
        measureChild(itemView, 0, 0)
        layoutDecorated(itemView, left, 0, right, bottom)
    }

    private fun layoutAllItems(recycler: Recycler) {
        var columnOffset = 0
        val columnCount = columnWidthProvider.columnCount()
        // Columns 0 until columnCount are placed from x = 0 with no window offset, each starting
        // at the running sum of the earlier widths.
        for (i in 0 until columnCount) {
            val columnWidth = columnWidthProvider.columnWidth(i)
            layoutItem(i, recycler, columnOffset, columnWidth, false)
            columnOffset += columnWidth
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun canScrollHorizontally(): Boolean {
        return true
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: Recycler,
        state: RecyclerView.State
    ): Int {
        // Returns the distance the calculator consumed, which is 0 when there are no children or
        // dx is 0.
        return TableScrollCalculator.calculateScrollDelta(
            childCount,
            dx,
            isRtl,
            width,
            tableHorizontalOffsetProvider,
            columnWidthProvider,
            tableLayoutHorizontalWindowProvider
        )
    }

    fun relayout(){
        scrapRecycler?.let {
            fillRows(it)
        }
    }
}
