package zenralio.shared.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch delegate of a parent view that passes touches inside each target's area (a rectangle in
 * the parent's coordinates, larger than the view itself) on to that target.
 */
public class TouchDelegateHelper extends TouchDelegate {
    private final List<TouchDelegate> m_delegates = new ArrayList<>();

    public TouchDelegateHelper(View parent) {
        super(new Rect(), parent);
    }

    public void addTarget(View target, Rect area) {
        m_delegates.add(new TouchDelegate(new Rect(area), target));
    }

    public void reset() {
        m_delegates.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (TouchDelegate d : m_delegates) {
            float x = event.getX();
            float y = event.getY();
            if (d.onTouchEvent(event)) {
                return true;
            }
            event.setLocation(x, y);
        }
        return false;
    }
}
