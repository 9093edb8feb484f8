package zenralio.activity.orders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/** Lifts the ticket's price panel above the order form while the form is scrolled (on each layout pass). */
public class PricePanelScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View m_pricePanel;
    private final ViewGroup m_scrollView;

    public PricePanelScrollListener(View pricePanel, ViewGroup scrollView) {
        m_pricePanel = pricePanel;
        m_scrollView = scrollView;
    }

    @Override
    public void onGlobalLayout() {
        if (m_pricePanel != null && m_scrollView != null) {
            m_pricePanel.setActivated(m_scrollView.getScrollY() > 0);
        }
    }
}
