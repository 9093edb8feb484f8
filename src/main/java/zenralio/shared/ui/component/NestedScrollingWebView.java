package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A web view inside a scrolling screen: it reports its own vertical scrolling, so the screen can
 * react to it (e.g. shrink a floating button while the page scrolls down).
 */
public class NestedScrollingWebView extends GuardedWebView {

    /** Told the vertical scroll change in pixels (positive when the page scrolls down). */
    public interface OnVerticalScrollChangeListener {
        void onVerticalScrollChanged(int dy);
    }

    private OnVerticalScrollChangeListener m_verticalScrollListener;

    public NestedScrollingWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public void setOnVerticalScrollChangeListener(OnVerticalScrollChangeListener listener) {
        m_verticalScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (m_verticalScrollListener != null && t != oldt) {
            m_verticalScrollListener.onVerticalScrollChanged(t - oldt);
        }
    }
}
