/*
 * Builds one inflated row per leg of a parent Record inside a vertical LinearLayout, and draws a
 * dashed line with a ring-shaped dot beside each row. populateLegs rebuilds every row only while
 * the cache flag is off. The flag turns off when the contract key changes and turns on once the
 * number of legs with non-empty descriptions matches the parent contract's leg list. Until that
 * happens, each call rebuilds the rows again. Prices and status texts are refreshed from each
 * LegRow's stored record, but only once the rows are cached. onDraw places its dots from the
 * positions of the child rows.
 */
package zenralio.impact.orders

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import zenralio.shared.ui.component.IMeasureCacheInvalidate
import zenralio.shared.util.BaseUIUtil

import app.contracts2.ContractInfo

import control.PositionEventType
import control.Record

import app.resources.ids.AttrIds
import app.resources.ids.AttrIds2
import app.resources.ids.DrawableIds
import app.resources.ids.LayoutIds
import app.resources.ids.ViewIds

import app.android.ServiceLocator

import utils.ViewInflater

/**
 * Displays the legs of a parent record, each marked by a dot, the dots joined by a dashed line.
 */
class ImpactLegsView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs), IMeasureCacheInvalidate {
    /**
     * One paint serves both the fill and the ring of each dot; onDraw changes its style and color
     * per oval and leaves it as a lineColor stroke.
     */
    private val circlePaint = Paint()
    /**
     * The x inset of the dots from the left edge in LTR; in RTL it is subtracted from the right
     * edge instead.
     */
    private var leftMargin = 0f
    private val linePaint = Paint()

    // Styling
    private var lineColor = 0
    /**
     * The dot diameter in pixels; onDraw also uses half of it, with integer division, to center
     * the dots on rows and the line.
     */
    private val dotSize = BaseUIUtil.dpToPx(8)
    /**
     * Fills the inside of each dot so the dashed line does not show through the ring.
     */
    private var backgroundColor = 0

    // Attributes
    private var showLegs = true
    private var showSideLabels = true
    private var showPrices = false
    private var legLayoutId = LayoutIds.legRow

    // State
    private val legViews = ArrayList<LegRow>()
    /**
     * The contract key of the last record passed to populateLegs; a different key forces a
     * rebuild.
     */
    private var lastRecordKey: String? = null
    /**
     * True once a build had all descriptions present; while true, populateLegs keeps the existing
     * rows and only refreshes prices.
     */
    private var legsCached = false

    private fun initPaints() {
        setWillNotDraw(false)
        orientation = VERTICAL

        // Initialize paints for drawing dots and lines
        if (showLegs) {
            leftMargin = BaseUIUtil.dpToPx(2).toFloat()

            // Get colors
            lineColor = BaseUIUtil.getColorFromView(this, AttrIds.legLineColor)
            backgroundColor = BaseUIUtil.getColorFromView(this, android.R.attr.windowBackground)

            // Setup paints
            circlePaint.style = Paint.Style.STROKE
            circlePaint.color = lineColor
            circlePaint.isAntiAlias = true
            circlePaint.strokeWidth = BaseUIUtil.dpToPx(1).toFloat()
            linePaint.color = lineColor
            linePaint.isAntiAlias = true
            linePaint.pathEffect =
                DashPathEffect(
                    floatArrayOf(BaseUIUtil.dpToPx(1).toFloat(), 2f),
                    1f,
                )
            linePaint.strokeWidth = BaseUIUtil.dpToPx(1).toFloat()
        }
    }

    /**
     * Always uses BUY_SIDE as the reference side.
     */
    fun setLegs(parentRecord: Record) {
        populateLegs(parentRecord, PositionEventType.BUY_SIDE)
    }

    fun populateLegs(
        parentRecord: Record,
        side: PositionEventType,
    ) {
        // Check if we need to clear cache
        if (parentRecord.contractKey() != lastRecordKey) {
            legsCached = false
            lastRecordKey = parentRecord.contractKey()
        }

        @Suppress("UNCHECKED_CAST")
        val legs = parentRecord.getLegRecords() as List<Record>

        // If legs aren't cached, create views for all legs
        if (!legsCached) {
            val newLegViews = ArrayList<LegRow>()
            var validLegCount = 0

            // Create views for all legs - check for empty descriptions in the same pass
            for (quantity in legs) {
                // Determine leg direction
                val legConId = quantity.getConidEx()
                // The signed ratio of the matching leg in the parent contract decides the side; a
                // leg with no match gets 0, which isLegOnSide treats as non-negative.
                val legQuantity = parentRecord.getConidEx().findLeg(legConId)?.ratio() ?: 0

                // Determine side and color
                val legText: CharSequence?
                if (showSideLabels) {
                    val isOnSide = isLegOnSide(side, legQuantity)
                    val sideLabel =
                        if (isOnSide) PositionEventType.SELL_SIDE.name() else PositionEventType.BUY_SIDE.name()
                    val sideColor =
                        if (isOnSide) {
                            BaseUIUtil.getColorFromView(this, AttrIds.sellSideColor)
                        } else {
                            BaseUIUtil.getColorFromView(this, AttrIds.buySideColor)
                        }

                    val sideText = SpannableString(sideLabel)
                    sideText.setSpan(
                        ForegroundColorSpan(sideColor),
                        0,
                        sideText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    legText = sideText
                } else {
                    val isOnSide = isLegOnSide(side, legQuantity)
                    val sideLabel =
                        if (isOnSide) PositionEventType.SELL_SIDE.name() else PositionEventType.BUY_SIDE.name()
                    legText = SpannableString(sideLabel)
                }

                // Get leg description and check if it's empty in the same pass
                val legDescription = ContractInfo.describeRecord(quantity)
                // A null description counts as empty, so that leg does not add to validLegCount.
                val isDescriptionEmpty = legDescription?.isEmpty() ?: true

                if (!isDescriptionEmpty) {
                    validLegCount++
                }

                // Create leg row
                val legRowView = ViewInflater.inflate(this, legLayoutId)
                // Format: <side> <absolute quantity> <description>
                val legTextWithSpaces =
                    TextUtils.concat(
                        legText,
                        " ",
                        java.lang.String.valueOf(kotlin.math.abs(legQuantity)),
                        " ",
                        legDescription,
                    )
                val legRow = LegRow(legRowView, legTextWithSpaces, quantity)
                newLegViews.add(legRow)

            }

            // Mark cache as complete if all descriptions are non-empty
            if (validLegCount == parentRecord.getConidEx().getLegs().size) {
                legsCached = true
            }

            // Remove old views and add new ones
            removeAllViews()
            legViews.clear()

            for (legRow in newLegViews) {
                legViews.add(legRow)
                addView(legRow.view)
            }

            // invalidate redraws the dots for the new rows, and invalidateMeasureCache tells a
            // caching parent that the height changed.
            invalidate()
            invalidateMeasureCache()
        }

        // Update prices if needed
        if (showPrices && legsCached) {
            for (legRow in legViews) {
                // Update price
                val priceText = legRow.record.lastPrice
                legRow.detailView?.text = priceText

                // Get tooltip (status text)
                val tooltipText = legRow.record.tooltipText
                legRow.statusView?.text = tooltipText

                // Update background based on positive/negative
                val backgroundResId = statusBackground(tooltipText)
                if (backgroundResId != 0) {
                    legRow.statusView?.setBackgroundResource(backgroundResId)
                } else {
                    legRow.statusView?.background = null
                }

                // Update status text color
                val statusColor = ServiceLocator.getFeatureFlags().getTextColor(tooltipText, context)
                legRow.statusView?.setTextColor(statusColor)
            }
        }
    }

    override fun invalidateMeasureCache() {
        // Forwards only when the parent implements the interface; otherwise nothing happens.
        val parent = parent
        if (parent is IMeasureCacheInvalidate) {
            (parent as IMeasureCacheInvalidate).invalidateMeasureCache()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (!showLegs) {
            return
        }

        // Draw dots and lines
        val points = ArrayList<FloatArray>()
        val startPoint = FloatArray(2)
        val endPoint = FloatArray(2)

        // Determine x position based on RTL
        val dotX =
            if (BaseUIUtil.isRtl()) width - leftMargin - dotSize.toFloat() else leftMargin

        // Position dots next to each leg row
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Example: a child at y=100 with height 41 gives centerY 120 (integer half), and with
            // dotSize 8 the dot's top is at 116.
            val centerY = child.y + child.height / 2
            val dotY = centerY - dotSize / 2

            points.add(floatArrayOf(dotX, dotY))

            // The line runs from the center of the first dot to the center of the last one; with
            // one child it has zero length, and with none both ends stay at 0,0.
            if (i == 0) {
                startPoint[0] = dotX + dotSize / 2
                startPoint[1] = dotY + dotSize / 2
            }
            if (i == childCount - 1) {
                endPoint[0] = dotX + dotSize / 2
                endPoint[1] = dotY + dotSize / 2
            }
        }

        // Draw the connecting line first (so it appears under the dots)
        canvas.drawLine(startPoint[0], startPoint[1], endPoint[0], endPoint[1], linePaint)

        // Draw the dots
        for (point in points) {
            // Each dot is first filled with the window background and then stroked in lineColor;
            // the second step restores the paint to its stroke setup.
            circlePaint.style = Paint.Style.FILL
            circlePaint.color = backgroundColor
            canvas.drawOval(
                point[0],
                point[1],
                point[0] + dotSize,
                point[1] + dotSize,
                circlePaint,
            )

            circlePaint.style = Paint.Style.STROKE
            circlePaint.color = lineColor
            canvas.drawOval(
                point[0],
                point[1],
                point[0] + dotSize,
                point[1] + dotSize,
                circlePaint,
            )
        }
    }

    /**
     * Returns 0 for null or non-numeric text, the negative drawable for negative numbers and the
     * positive drawable otherwise, zero included if isNegativeValue treats it as non-negative.
     */
    fun statusBackground(status: String?): Int {
        if (status == null || BaseUIUtil.isNotNumeric(status)) {
            return 0
        }
        return if (BaseUIUtil.isNegativeValue(status)) {
            DrawableIds.negativeStatusBackground
        } else {
            DrawableIds.positiveStatusBackground
        }
    }

    /**
     * True for BUY_SIDE with a negative quantity, or for SELL_SIDE with a quantity of zero or
     * more; a null side is always false.
     */
    fun isLegOnSide(
        side: PositionEventType?,
        quantity: Int,
    ): Boolean =
        (side == PositionEventType.BUY_SIDE && quantity < 0) ||
            (side == PositionEventType.SELL_SIDE && quantity >= 0)

    /**
     * Missing attributes fall back to the same defaults as the fields; the finally block recycles
     * the TypedArray even if a read throws.
     */
    fun readAttributes(attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                AttrIds2.impactLegsView,
            )

        try {
            showLegs =
                typedArray.getBoolean(
                    AttrIds2.impactLegsView_showLegs,
                    true,
                )
            showSideLabels =
                typedArray.getBoolean(
                    AttrIds2.impactLegsView_showSideLabels,
                    true,
                )
            showPrices =
                typedArray.getBoolean(
                    AttrIds2.impactLegsView_showPrices,
                    false,
                )
            legLayoutId =
                typedArray.getResourceId(
                    AttrIds2.impactLegsView_legLayout,
                    LayoutIds.legRow,
                )
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Holds the views of one leg row and the leg's record.
     */
    class LegRow(
        val view: View,
        name: CharSequence,
        val record: Record,
    ) {
        /**
         * The name label is required, but the detail and status labels may be absent from a custom
         * leg layout; the price refresh then skips them through null-safe calls.
         */
        private val nameView: TextView = view.findViewById(ViewIds.legName)
        val detailView: TextView? = view.findViewById(ViewIds.legDetail)
        val statusView: TextView? = view.findViewById(ViewIds.legStatus)

        init {
            nameView.text = name
        }
    }

    /**
     * This block is declared after all properties, so it runs after their initializers, and
     * initPaints runs before readAttributes.
     */
    init {
        initPaints()
        readAttributes(attrs)
    }
}
