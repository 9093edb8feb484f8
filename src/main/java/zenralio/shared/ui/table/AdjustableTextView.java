package zenralio.shared.ui.table;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import zenralio.shared.ui.component.FormattedTextView;

/**
 * A single-line value text view that shrinks its text size (down to half of the set size) so
 * that the whole value fits its width.
 */
public class AdjustableTextView extends FormattedTextView {
    private float m_maxTextSize;
    private final Paint m_measurePaint = new Paint();

    public AdjustableTextView(Context context) {
        this(context, null);
    }

    public AdjustableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_maxTextSize = getTextSize();
    }

    /** Sets the largest text size in pixels. */
    public void textSize(float sizePx) {
        m_maxTextSize = sizePx;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        requestLayout();
    }

    private int m_pips;

    /** The decimal digits (pips) of the price this view shows (see CellValueFormatter.pipsFor). */
    public void pips(int pips) {
        m_pips = pips;
    }

    public int pips() {
        return m_pips;
    }

    /** The largest text size in pixels (the one set by textSize(float)). */
    public float textSize() {
        return m_maxTextSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int available = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0 || m_maxTextSize <= 0) {
            return;
        }
        float size = m_maxTextSize;
        m_measurePaint.set(getPaint());
        m_measurePaint.setTextSize(size);
        final String value = text.toString();
        while (size > m_maxTextSize / 2 && m_measurePaint.measureText(value) > available) {
            size -= 1f;
            m_measurePaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
