/*
 * Changes how touches reach the right pane of a sliding pane layout: a DOWN over the pane is
 * consumed, other events report unhandled, and a tap over the pane closes it when the gesture did
 * not start while the closed flag was set. The flag is kept by a slide listener and, when set,
 * narrows the hit area by the pane's leading padding.
 */
package zenralio.activity.orders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import utils.Logger;

public class TransparentSlidingPaneLayout extends SlidingPaneLayout {

    /**
     * Largest horizontal travel between DOWN and UP, in pixels from the system configuration, that
     * still counts as a tap.
     */
    private final int m_touchSlop;
    /**
     * Set by the slide listener; true only while the slide offset is exactly 1.
     */
    private boolean m_rightPanelClosed;
    private boolean m_touchWhenClosed;
    private float m_histX;

    public TransparentSlidingPaneLayout(@NonNull Context context) {
        super(context);
        m_touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        init();
    }

    public TransparentSlidingPaneLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        init();
    }

    public TransparentSlidingPaneLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        init();
    }

    private void init() {
        addPanelSlideListener(new SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(@NonNull View view, float v) {
                setRightPanelClosed(TransparentSlidingPaneLayout.this, v == 1f);
            }
        });
    }

    public static void setRightPanelClosed(TransparentSlidingPaneLayout layout, boolean closed) {
        layout.m_rightPanelClosed = closed;
    }

    private boolean isViewUnder(View v, int x, int y, boolean closed) {
        final boolean ret;

        if (getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL) {
            int right = v.getRight();

            if (closed) right -= v.getPaddingRight();

            // With the closed flag set, the leading padding is excluded from the hit area: in
            // left-to-right with left 100 and padding 20, x = 110 misses and x = 120 hits.
            ret = x <= right && x > v.getLeft() &&
                    y >= v.getTop() && y < v.getBottom();
        } else {
            int left = v.getLeft();

            if (closed) left += v.getPaddingLeft();

            ret = x >= left && x < v.getRight() &&
                    y >= v.getTop() && y < v.getBottom();
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        boolean ret;
        float evX = ev.getX();
        float evY = ev.getY();
        // Assumes the right pane is the second child.
        View rightPanel = getChildAt(1);
        int action = ev.getActionMasked();
        boolean closed = m_rightPanelClosed;
        boolean isViewUnder = isViewUnder(rightPanel, (int) evX, (int) evY, closed);

        if (action == MotionEvent.ACTION_UP && isViewUnder) {
            // While closed, an UP over the pane is consumed here without reaching the parent
            // class.
            if (closed) return true;

            Logger.log("UP, touchWhenClosed=" + m_touchWhenClosed);

            // A tap closes the pane: with a slop of 8, DOWN at x = 300 and UP at x = 305 gives 5,
            // so closePane runs; UP at 310 does not.
            if (!m_touchWhenClosed && Math.abs(evX - m_histX) <= m_touchSlop) {
                closePane();
            }
        }

        ret = super.onTouchEvent(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            // Remembered so the following UP knows whether the gesture started while closed and
            // how far it moved.
            m_touchWhenClosed = closed;
            m_histX = evX;

            if (isViewUnder) return ret;
        }

        // Only a down event on the right panel is consumed
        return false;
    }
}
