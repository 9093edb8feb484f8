/*
 * Draws a horizontal gradient shadow over the rows at the edge of a table's frozen columns, once
 * the table has scrolled sideways. onDrawOver reads the horizontal offset from the scroll state
 * and the column widths from the column state. It adds up the frozen widths to place the edge and
 * mirrors the shadow for right-to-left layouts. The shadow runs from the top of the canvas to the
 * bottom of the first child.
 */
package calraria

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import zenralio.shared.util.BaseUIUtil
import app.resources.ids.AttrIds
import app.resources.ids.ColorIds
import app.resources.AndroidResources

class FrozenColumnShadowDecoration(
    calraRiaFragmentLogic: CalraRiaFragmentLogic,
    context: Context,
) : RecyclerView.ItemDecoration() {
    private val layoutManager = calraRiaFragmentLogic.getScrollState()
    private val columnProvider = calraRiaFragmentLogic.getColumnState()
    private val shadowColor = BaseUIUtil.getCachedColor(context, AttrIds.frozenColumnShadowColor)

    private val isRtl = BaseUIUtil.isRtl()
    private val shadowPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Shader will be applied in onDrawOver
        }

    companion object {
        private val shadowWidth = AndroidResources.getDimension2(ColorIds.frozenColumnShadowWidth)
        /**
         * Three density-independent pixels: at density 2 this is 6px.
         */
        private val shadowThreshold = 3 * BaseUIUtil.getDensity()
    }

    override fun onDrawOver(
        canvas: Canvas,
        recyclerView: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.onDrawOver(canvas, recyclerView, state)
        // When every column is frozen nothing scrolls under them, so no shadow is drawn.
        if (columnProvider.getColumnCount() == columnProvider.getFrozenColumnCount()){
            return
        }
        val firstChild = layoutManager.getHorizontalOffset()
        // The offset goes negative as content scrolls; with a 6px threshold an offset of -4 draws
        // nothing, while -10 draws the shadow.
        if (firstChild > -shadowThreshold){
            return
        }

        val firstItemView = recyclerView.getChildAt(0) ?: return
        var frozenWidth = 0
        val columnWidths = columnProvider.getColumnWidths()
        // Needs columnWidths to hold at least as many entries as there are frozen columns.
        for (i in 0 until columnProvider.getFrozenColumnCount()) {
            frozenWidth += columnWidths[i]
        }
        val layoutParams = recyclerView.layoutParams
        val parentMarginLeft = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

        // "left" is the edge of the frozen columns, "right" the far end of the shadow
        val left = if (isRtl) {
            recyclerView.right - parentMarginLeft - frozenWidth.toFloat()
        } else {
            recyclerView.left - parentMarginLeft + frozenWidth.toFloat()
        }

        // For example, with left 0, margin 0, frozen widths 80+120 and a 16px shadow, LTR gives
        // left 200 and right 216.
        val right = if (isRtl) left - shadowWidth else left + shadowWidth
        val top = 0f
        val bottom = firstItemView.bottom.toFloat()

        // The gradient goes from shadowColor at the frozen edge to transparent at right; its y is
        // constant, so it changes only horizontally, and CLAMP keeps the end colours outside that
        // span.
        shadowPaint.shader = LinearGradient(
            left,
            top - bottom / 2,
            right,
            top - bottom / 2,
            shadowColor,
            Color.TRANSPARENT,
            Shader.TileMode.CLAMP
        )

        // In RTL, right is the smaller x, so the pair is swapped to keep the rect's left below its
        // right.
        canvas.drawRect(
            if (isRtl) right else left,
            top,
            if (isRtl) left else right,
            bottom,
            shadowPaint
        )
    }
}
