/*
 * Forwards touches that begin inside a rectangle to a delegate view, so a larger area can drive a
 * smaller view. A press starts only when ACTION_DOWN lands inside the bounds. While pressed, later
 * moves, the up and a cancel are forwarded, with a tolerance of the system touch slop around the
 * bounds. Each forwarded event is moved onto the delegate: near its right edge at mid-height while
 * inside the tolerance, or to a negative point outside it.
 */
package zenralio.shared.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public class ExpandedTouchDelegate extends TouchDelegate {

    public View delegateView;
    public Rect expandedBounds;
    public  Rect bounds;
    public int touchSlop;
    public boolean pressed;

    public ExpandedTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        this.bounds = bounds;
        this.touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        this.expandedBounds = new Rect(this.bounds);
        // A negative inset grows the rectangle by the slop on every side. For example, bounds
        // 0,0,100,50 with a slop of 8 become -8,-8,108,58.
        this.expandedBounds.inset(-this.touchSlop, -this.touchSlop);
        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventWithinBounds = true;
        boolean sendToDelegate = false;

        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the bounds clears the press, so nothing is forwarded until the
                // next down lands inside them.
                pressed = bounds.contains(x, y);
                if (pressed) {
                    sendToDelegate = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:

                sendToDelegate = pressed;
                if (pressed) {
                    if (!expandedBounds.contains(x, y))
                        eventWithinBounds = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // The cancel is still forwarded so the delegate can end its own press, and only
                // then is the flag cleared.
                sendToDelegate = pressed;
                pressed = false;
                break;
        }
        boolean handled = false;
        if (sendToDelegate) {
            if (eventWithinBounds) {
                event.setLocation(delegateView.getWidth() * 0.99f, delegateView.getHeight() / 2);
            } else {
                // Placing the point twice the slop outside the delegate makes the delegate see the
                // finger leave it.
                event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
            }
            // The event's coordinates are changed in place before dispatch. The returned value is
            // whatever the delegate reports, and it is false when nothing was forwarded.
            handled = delegateView.dispatchTouchEvent(event);
        }
        return handled;
    }

}
