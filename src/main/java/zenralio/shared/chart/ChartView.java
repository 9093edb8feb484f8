/*
 * Paints the model on every onDraw and reads the same price range in priceToY, so drawing and
 * touch testing map prices to the same y. The range comes from the model's minPrice and maxPrice,
 * which may include trader lines, so each line falls inside the drawing area. A touch that starts
 * near a line holds the whole gesture for the line listener until it ends. Drawing time is
 * measured in a shared static TimingStat.
 */
package zenralio.shared.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Locale;

import common.TimingStat;

/**
 * Draws a chart's model: the closes of the price history as a line scaled to the price range,
 * the range's high and low, the last price and the trader lines. A touch near a trader line goes
 * to the line listener, any other tap is a click of the view.
 */
public class ChartView extends View {

    /** Where the chart is shown. */
    public enum Mode {
        contractDetails4,
        chartTrader,
        tradingView,
        priceSelect
    }

    /** How long drawing takes (see RenderStatsReporter). */
    public static final TimingStat s_drawStat = new TimingStat();

    /**
     * The stat is shared by every ChartView, so this clears the totals of all of them.
     */
    public static void resetStat() {
        s_drawStat.reset();
    }

    /** Gets the touches on the trader lines. */
    public interface LineListener {
        void onTraderLineClick(ChartTraderLine line, MotionEvent event);
    }

    /**
     * Inset in pixels kept free on every side of the drawing area.
     */
    private static final int PADDING = 16;
    /**
     * The largest vertical distance in pixels between a touch and a line's y that still counts as
     * touching that line.
     */
    private static final float LINE_TOUCH_SLOP = 24f;

    private final ChartModel m_model;
    private final Mode m_mode;
    private final Paint m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_traderLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineListener m_lineListener;
    private ChartTraderLine m_touchedLine;

    public ChartView(Context context, ChartModel model, Mode mode) {
        super(context);
        m_model = model;
        m_mode = mode;
        m_linePaint.setStyle(Paint.Style.STROKE);
        m_linePaint.setStrokeWidth(3f);
        m_linePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        m_traderLinePaint.setStrokeWidth(2f);
        m_traderLinePaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        m_textPaint.setColor(Color.GRAY);
        m_textPaint.setTextSize(28f);
        // Makes the view clickable, so super.onTouchEvent turns taps that miss every line into
        // clicks.
        setClickable(true);
    }

    public Mode mode() {
        return m_mode;
    }

    public ChartModel model() {
        return m_model;
    }

    public void setLineListener(LineListener listener) {
        m_lineListener = listener;
    }

    /** The y of a price in the drawing area of the view. */
    public float priceToY(double price) {
        double min = m_model.minPrice();
        double max = m_model.maxPrice();
        float top = PADDING;
        float bottom = getHeight() - PADDING;
        // With no prices (NaN) or a flat range the scale is undefined, so every price is placed
        // mid-height.
        if (Double.isNaN(min) || Double.isNaN(max) || max == min) {
            return (top + bottom) / 2f;
        }
        // The range maps linearly from bottom to top; for example, with a height of 232, min 100
        // and max 110, a price of 105 gives 216 - 0.5 * 200 = 116.
        return (float) (bottom - (price - min) / (max - min) * (bottom - top));
    }

    /** The trader line drawn at the y (within the touch slop), or null. */
    public ChartTraderLine lineAt(float y) {
        ChartTraderLine nearest = null;
        float best = LINE_TOUCH_SLOP;
        for (ChartTraderLine line : m_model.traderLines()) {
            float d = Math.abs(priceToY(line.price()) - y);
            // The check uses <=, so of two lines at the same distance the later one in the model's
            // list wins.
            if (d <= best) {
                best = d;
                nearest = line;
            }
        }
        return nearest;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The line is chosen only on ACTION_DOWN; later events of the gesture go to the same
            // line, even after the finger leaves it.
            m_touchedLine = m_lineListener != null ? lineAt(event.getY()) : null;
        }
        if (m_touchedLine != null) {
            m_lineListener.onTraderLineClick(m_touchedLine, event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Clearing on up or cancel ends the capture, so the next gesture is tested again.
                m_touchedLine = null;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Started before the early return so the finally block always stops what it started.
        s_drawStat.start();
        try {
            List<ChartUtils.Bar> bars = m_model.bars();
            int width = getWidth();
            // Nothing is drawn without bars or when the width leaves no room between the paddings.
            if (bars.isEmpty() || width <= 2 * PADDING) {
                return;
            }
            float left = PADDING;
            // The bars are spread evenly across the width; for example, a width of 432 and 5 bars
            // give (432 - 32) / 4 = 100 pixels each, and a single bar gives a step of 0.
            float step = bars.size() > 1 ? (width - 2f * PADDING) / (bars.size() - 1) : 0f;
            Path path = new Path();
            for (int i = 0; i < bars.size(); i++) {
                float x = left + i * step;
                float y = priceToY(bars.get(i).close);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, m_linePaint);
            for (ChartTraderLine line : m_model.traderLines()) {
                float y = priceToY(line.price());
                canvas.drawLine(left, y, width - PADDING, y, m_traderLinePaint);
            }
            double max = m_model.maxPrice();
            double min = m_model.minPrice();
            // The range's high is drawn with its baseline one text height below the top padding,
            // and the low on the bottom padding line.
            canvas.drawText(format(max), left, PADDING + m_textPaint.getTextSize(), m_textPaint);
            canvas.drawText(format(min), left, getHeight() - PADDING, m_textPaint);
        } finally {
            s_drawStat.stop();
        }
    }

    static String format(double price) {
        // Locale.US keeps a decimal point whatever the device's locale, for example 105.5 becomes
        // "105.50".
        return String.format(Locale.US, "%.2f", price);
    }
}
