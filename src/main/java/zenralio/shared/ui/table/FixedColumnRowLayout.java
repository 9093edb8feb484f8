package zenralio.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A table row whose first child (the fixed column, e.g. the symbol) stays in place while the
 * other cells move with the table's horizontal offset. With the fixed column switched off, every
 * child moves.
 */
public class FixedColumnRowLayout extends MeasurableLinearLayout {

    private boolean m_fixedColumnEnabled = true;
    private int m_horizontalOffset;

    public FixedColumnRowLayout(Context context) {
        super(context);
    }

    public FixedColumnRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedColumnEnabled(boolean enabled) {
        m_fixedColumnEnabled = enabled;
        applyOffset();
    }

    public boolean isFixedColumnEnabled() {
        return m_fixedColumnEnabled;
    }

    /** Moves the scrollable cells by the offset (0 or negative, in pixels). */
    public void setHorizontalOffset(int offset) {
        if (m_horizontalOffset != offset) {
            m_horizontalOffset = offset;
            applyOffset();
        }
    }

    public int getHorizontalOffset() {
        return m_horizontalOffset;
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final boolean fixed = m_fixedColumnEnabled && i == 0;
            child.setTranslationX(fixed ? 0 : m_horizontalOffset);
        }
        // The fixed column is drawn over the cells that slide under it.
        if (m_fixedColumnEnabled && getChildCount() > 0) {
            getChildAt(0).setTranslationZ(1f);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyOffset();
    }
}
