package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.TimingStat;

/**
 * The row of a table that holds its cells side by side. It measures its cells again only when a
 * layout was requested or the measure specs changed, and keeps the render statistics that
 * RenderStatsReporter logs: the time of its measures, the time spent in the layout's own measure,
 * how often the measured size stayed the same or changed, and the measures it skipped.
 */
public class TableRowCellContainerLayout extends LinearLayout {
    public static final TimingStat measureStat = new TimingStat();
    public static final TimingStat superMeasureStat = new TimingStat();
    public static int sameMeasuredDimCount;
    public static int diffMeasuredDimCount;
    public static int measureSkippedCount;

    private int m_widthSpec = -1;
    private int m_heightSpec = -1;

    public static void resetStat() {
        measureStat.reset();
        superMeasureStat.reset();
        sameMeasuredDimCount = 0;
        diffMeasuredDimCount = 0;
        measureSkippedCount = 0;
    }

    public TableRowCellContainerLayout(Context context) {
        super(context);
    }

    public TableRowCellContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isLayoutRequested() && widthMeasureSpec == m_widthSpec && heightMeasureSpec == m_heightSpec) {
            measureSkippedCount++;
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            return;
        }
        measureStat.start();
        final int oldWidth = getMeasuredWidth();
        final int oldHeight = getMeasuredHeight();
        superMeasureStat.start();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        superMeasureStat.stop();
        if (oldWidth == getMeasuredWidth() && oldHeight == getMeasuredHeight()) {
            sameMeasuredDimCount++;
        } else {
            diffMeasuredDimCount++;
        }
        m_widthSpec = widthMeasureSpec;
        m_heightSpec = heightMeasureSpec;
        measureStat.stop();
    }
}
