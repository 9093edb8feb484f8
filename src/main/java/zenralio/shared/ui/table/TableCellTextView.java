package zenralio.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;

import common.TimingStat;

/**
 * The text view of a table cell that measures itself again only when its text or size changed;
 * it counts the time of its measures and the measures it skipped.
 */
public class TableCellTextView extends FixedColumnTextView {

    public static final TimingStat s_measureStat = new TimingStat();
    public static int s_measureSkipped;

    private CharSequence m_measuredText;
    private int m_measuredWidthSpec;
    private int m_measuredHeightSpec;

    public static void resetStat() {
        s_measureStat.reset();
        s_measureSkipped = 0;
    }

    public TableCellTextView(Context context) {
        super(context);
    }

    public TableCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final CharSequence text = getText();
        if (!isLayoutRequested() && m_measuredText != null && m_measuredText.toString().contentEquals(text)
                && m_measuredWidthSpec == widthMeasureSpec && m_measuredHeightSpec == heightMeasureSpec) {
            s_measureSkipped++;
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            return;
        }
        s_measureStat.start();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        s_measureStat.stop();
        m_measuredText = text != null ? text.toString() : null;
        m_measuredWidthSpec = widthMeasureSpec;
        m_measuredHeightSpec = heightMeasureSpec;
    }
}
