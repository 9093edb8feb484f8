package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import utils.Logger;

/**
 * A ListView that survives adapter/list mismatches while its owner fragment is going away: an
 * exception during layout or drawing is logged instead of crashing the app.
 */
public class SafeListView extends ListView {
    private Fragment m_ownerFragment;

    public SafeListView(Context context) {
        super(context);
    }

    public SafeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOwnerFragment(Fragment ownerFragment) {
        m_ownerFragment = ownerFragment;
    }

    public Fragment ownerFragment() {
        return m_ownerFragment;
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            Logger.logException("SafeListView.layoutChildren failed for " + m_ownerFragment, e);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            Logger.logException("SafeListView.dispatchDraw failed for " + m_ownerFragment, e);
        }
    }
}
