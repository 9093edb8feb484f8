/*
 * Horizontal scroller that watches its own touch stream to report edge swipes: drags whose finger
 * travel is not used up by scrolling and that start at the matching scroll end. handleTouch runs
 * from both onInterceptTouchEvent and onTouchEvent. It records the start position on the first
 * down or move, judges the gesture on up, and relays each event to an optional TouchTimer.
 * touchStartX doubles as a "no gesture in progress" marker through Float.MAX_VALUE, which
 * handleTouchUp restores.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import zenralio.shared.ui.table.TouchTimer;
import zenralio.shared.util.BaseUIUtil;
import control.AppConfig;
import app.android.ServiceLocator;
import utils.Logger;

public class HScroll extends HorizontalScrollView {
    public long downValue;
    public long upValue;
    public TouchTimer touchTimer;
    /**
     * Float.MAX_VALUE means no start is recorded; handleTouch checks for it so a gesture whose
     * down event never arrived still gets a start on its first move.
     */
    public float touchStartX = Float.MAX_VALUE;
    public int startScrollX;
    /**
     * A quarter of the shorter screen side, computed once at class load; a 1080-pixel side gives
     * 270 pixels of travel the scroller must leave unabsorbed.
     */
    public static final float swipeTolerance = (float) (BaseUIUtil.getScreenMinDimension(ServiceLocator.getPlatform().getContext()) * 0.25);
    public SwipeListener swipeListener;

    public HScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void logDebug(String msg) {
        if (AppConfig.isLogEnabled()) {
            Logger.log("HScroll:" + msg, true);
        }
    }

    private int getChildWidth() {
        int chldWidth = -1;
        View ch = getChildAt(0);
        if (ch != null) {
            chldWidth = ch.getWidth();
        }
        return chldWidth;
    }

    public final void notifySwipe(boolean swipedRight) {
        if (swipeListener != null) {
            swipeListener.onSwipe(swipedRight);
        }
        if (AppConfig.isLogEnabled()) {
            logDebug("Swipe right:" + swipedRight);
        }
    }

    public final void handleTouch(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN ||
                (action == MotionEvent.ACTION_MOVE && touchStartX == Float.MAX_VALUE)) {
            recordTouchStart(ev);
        }

        if (action == MotionEvent.ACTION_UP) {
            handleTouchUp(ev);
        }

        forwardToTouchTimer(ev);
    }

    public void recordTouchStart(MotionEvent ev) {
        touchStartX = ev.getX();
        startScrollX = getScrollX();
        if (AppConfig.isLogEnabled()) {
            logDebug("Start delta: txS:" + touchStartX + " scrlxS:" + startScrollX);
        }
    }

    public final void handleTouchUp(MotionEvent ev) {
        float dX = ev.getX();
        int curScrlX = getScrollX();
        // Finger travel plus the scroll change, so only movement the scroller did not absorb
        // counts: the finger moving 400 left with scrollX unchanged gives -400, while the same
        // move scrolling 400 further gives 0.
        float delta = dX - touchStartX - (startScrollX - curScrlX);
        int max = getScrollMax();
        int chldWidth = getChildWidth();

        if (AppConfig.isLogEnabled()) {
            logDebug("UP delta:" + delta
                    + " tolerance:" + swipeTolerance
                    + " max:" + max
                    + " chld:" + chldWidth
                    + " tx:" + dX + " txS:" + touchStartX
                    + " scrlx:" + curScrlX + " scrlxS:" + startScrollX);
        }

        if (delta > swipeTolerance) {
            // A rightward drag counts only if there is nothing to scroll (max below 1, which
            // includes the -1 from getScrollMax) or the drag began within 10% of the child width
            // of the left end.
            if (max < 1 || Math.abs(startScrollX) < chldWidth * 0.1) {
                notifySwipe(false);
            }
        } else if (delta < -swipeTolerance) {
            if (max < 1 || Math.abs(startScrollX - max) < chldWidth * 0.1) { // started within 10% of the child width from the scroll end
                notifySwipe(true);
            }
        }
        // Reset so the next gesture records a fresh start even if its down event is missed.
        touchStartX = Float.MAX_VALUE;
    }

    public final void forwardToTouchTimer(MotionEvent ev) {
        // An upValue of zero turns relaying off even when a timer is attached.
        if (touchTimer != null && upValue != 0) {
            int ea = ev.getAction() & MotionEvent.ACTION_MASK;
            if (ea == MotionEvent.ACTION_DOWN ||
                    ea == MotionEvent.ACTION_MOVE) {
                touchTimer.onTimerEvent(downValue);
            } else if (ea == MotionEvent.ACTION_UP || ea == MotionEvent.ACTION_OUTSIDE
                    || ea == MotionEvent.ACTION_CANCEL) {
                touchTimer.onTimerEvent(upValue);
            }
        }
    }

    public int getScrollMax() {
        int chldWidth = getChildWidth();
        int ret = -1;
        if (chldWidth > 0) {
            // Child width minus the padded inner width; -1 with no child or a zero-width child,
            // and zero or negative when the content fits.
            ret = chldWidth - (getWidth() - getPaddingLeft() - getPaddingRight());
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = true;
        try {
            handleTouch(ev);
            ret = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ignored) {
        }
        return ret;
    }

    public void setHScrollListener(SwipeListener l) {
        this.swipeListener = l;
    }

    public interface SwipeListener {
        void onSwipe(boolean swipedRight);
    }
}
