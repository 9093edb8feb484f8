package zenralio.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text view of a table cell. A cell of an indented row (e.g. a child trade) is made wider by
 * the indent so that its text keeps its room.
 */
public class FixedColumnTextView extends AdjustableTextView {

    private int m_extraWidth;

    public FixedColumnTextView(Context context) {
        super(context);
    }

    public FixedColumnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedColumnTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    /** Widens the cell by the given pixels (0 for none). */
    public void extraWidth(int extraWidth) {
        if (m_extraWidth != extraWidth) {
            m_extraWidth = extraWidth;
            requestLayout();
        }
    }

    public int extraWidth() {
        return m_extraWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (m_extraWidth > 0) {
            setMeasuredDimension(getMeasuredWidth() + m_extraWidth, getMeasuredHeight());
        }
    }
}
