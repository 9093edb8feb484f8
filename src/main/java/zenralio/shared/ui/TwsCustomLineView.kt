/*
 * Custom view that strokes one straight line between two points, each given as a percentage of the
 * view's width and height. The constructor reads the colour, stroke width, both points and a
 * mirroring flag from styled attributes. onSizeChanged turns the percentages into pixel
 * coordinates and rebuilds the shared Path, which onDraw strokes. With no attributes set, the line
 * runs from the bottom-left corner to the top-right. In a right-to-left layout with auto-mirroring
 * on, the x coordinates are flipped.
 */
package zenralio.shared.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil
import kotlin.math.max
import kotlin.properties.Delegates

class TwsCustomLineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * The point and mirroring fields use Delegates.notNull, so reading one before applyAttributes
     * has assigned it throws. init assigns them before any size change can happen.
     */
    private var m_point1WidthPercent by Delegates.notNull<Float>()
    private var m_point1HeightPercent by Delegates.notNull<Float>()
    private var m_point2WidthPercent by Delegates.notNull<Float>()
    private var m_point2HeightPercent by Delegates.notNull<Float>()
    private var m_isAutoMirrored by Delegates.notNull<Boolean>()

    private val strokePaint: Paint = Paint()
    private val path: Path = Path()

    init {
        applyAttributes(context, attrs)
    }

    /**
     * Public, so a later call updates the paint and the stored points. The path changes only at
     * the next onSizeChanged, and no invalidate is requested here.
     */
    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwsDividerDefaultStyle)

        try {
            val strokeColor = typedArray.getColor(
                R.styleable.TwsDividerDefaultStyle_tws_uiColorForeground,
                BaseUIUtil.getCachedColor(context, R.attr.tws_internalColorBorderLine)
            )
            val strokeSize = typedArray.getDimension(
                R.styleable.TwsDividerDefaultStyle_tws_uiMeasureStrokeSize,
                BaseUIUtil.dpToPx(1).toFloat()
            )
            m_point1WidthPercent = typedArray.getFloat(R.styleable.TwsDividerDefaultStyle_tws_internalDividerPoint1WidthPercent, 0f)
            m_point1HeightPercent = typedArray.getFloat(R.styleable.TwsDividerDefaultStyle_tws_internalDividerPoint1HeightPercent, 100f)
            m_point2WidthPercent = typedArray.getFloat(R.styleable.TwsDividerDefaultStyle_tws_internalDividerPoint2WidthPercent, 100f)
            m_point2HeightPercent = typedArray.getFloat(R.styleable.TwsDividerDefaultStyle_tws_internalDividerPoint2HeightPercent, 0f)
            m_isAutoMirrored = typedArray.getBoolean(R.styleable.TwsDividerDefaultStyle_tws_internalDividerIsAutoMirrored, false)

            strokePaint.color = strokeColor
            strokePaint.strokeWidth = strokeSize
            strokePaint.style = Paint.Style.STROKE
        } finally {
            // Because recycle sits in finally, it runs even if reading an attribute throws.
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, strokePaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for at least 24dp in each direction, or the suggested minimum if that is larger.
        // resolveSize then uses an EXACTLY size as given and caps the request at an AT_MOST limit.
        val desiredWidth = max(BaseUIUtil.dpToPx(24), suggestedMinimumWidth)
        val desiredHeight = max(BaseUIUtil.dpToPx(24), suggestedMinimumHeight)

        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Percentages are clamped to 0..100 first. For example, w=200 with 150 gives x=200, and
        // w=200 with 25 gives x=50.
        var point1W = w.toFloat() * m_point1WidthPercent.coerceIn(0f, 100f) / 100f
        val point1H = h.toFloat() * m_point1HeightPercent.coerceIn(0f, 100f) / 100f
        var point2W = w.toFloat() * m_point2WidthPercent.coerceIn(0f, 100f) / 100f
        val point2H = h.toFloat() * m_point2HeightPercent.coerceIn(0f, 100f) / 100f

        if (BaseUIUtil.isRtl() && m_isAutoMirrored) {
            // Reflects x across the width, so with w=200 an x of 50 becomes 150; y is unchanged.
            point1W = w.toFloat() - point1W
            point2W = w.toFloat() - point2W
        }

        // reset drops the previous line so that repeated resizes do not pile up segments.
        path.reset()
        path.moveTo(point1W, point1H)
        path.lineTo(point2W, point2H)
    }
}
