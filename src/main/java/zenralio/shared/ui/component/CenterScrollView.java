package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A vertical scroll view that keeps its selected row (by default the middle row of its content)
 * in the middle of the view, e.g. the current price in a price ladder.
 */
public class CenterScrollView extends ScrollView {
    private int m_centerRow = -1;

    public CenterScrollView(Context context) {
        super(context);
    }

    public CenterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The row of the content to keep centred; -1 centres the content's middle. */
    public void setCenterRow(int row) {
        m_centerRow = row;
        recenter();
    }

    /** Scrolls so that the centre row sits in the middle, after the next layout. */
    public void recenter() {
        post(this::scrollToCenter);
    }

    private void scrollToCenter() {
        if (getChildCount() == 0) {
            return;
        }
        final View content = getChildAt(0);
        int center = content.getHeight() / 2;
        if (m_centerRow >= 0 && content instanceof ViewGroup && m_centerRow < ((ViewGroup) content).getChildCount()) {
            final View row = ((ViewGroup) content).getChildAt(m_centerRow);
            center = row.getTop() + row.getHeight() / 2;
        }
        scrollTo(0, Math.max(0, center - getHeight() / 2));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollToCenter();
        }
    }
}
