/*
 * Passes each fling's vertical velocity to an optional listener just before NestedScrollView runs
 * the fling.
 */
package zenralio.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that reports each fling (its vertical velocity) to a listener before
 * scrolling.
 */
public class FlingInterceptNestedScrollView extends NestedScrollView {

    public interface FlingListener {
        void onFling(int velocityY);
    }

    private FlingListener m_onFlingListener;

    public FlingInterceptNestedScrollView(Context context) {
        super(context);
    }

    public FlingInterceptNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingListener getOnFlingListener() {
        return m_onFlingListener;
    }

    public void setOnFlingListener(FlingListener listener) {
        m_onFlingListener = listener;
    }

    @Override
    public void fling(int velocityY) {
        // The listener only observes: it cannot cancel the fling, because super.fling runs with or
        // without a listener.
        if (m_onFlingListener != null) {
            m_onFlingListener.onFling(velocityY);
        }
        super.fling(velocityY);
    }
}
