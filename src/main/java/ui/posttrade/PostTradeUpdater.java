package ui.posttrade;

import zenralio.activity.orders.PostTradeSubscription;
import zenralio.shared.app.BaseTwsPlatform;

/**
 * The auto refresh of the post-trade page: while the page's auto refresh is on, the order's
 * status is asked for again every REFRESH_MS; each start restarts the cycle.
 */
public class PostTradeUpdater implements Runnable {
    public static final long REFRESH_MS = 5000L;

    private final PostTradeSubscription m_subscription;

    public PostTradeUpdater(PostTradeSubscription subscription) {
        m_subscription = subscription;
    }

    public void start() {
        BaseTwsPlatform.removeCallbacks(this);
        BaseTwsPlatform.postDelayed(this, REFRESH_MS);
    }

    public void stop() {
        BaseTwsPlatform.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (m_subscription.getAutoRefresh() && !m_subscription.getPending().getAndSet(true)) {
            m_subscription.getOrderWatcher().register(true);
            m_subscription.getPending().set(false);
            BaseTwsPlatform.postDelayed(this, REFRESH_MS);
        }
    }
}
