package zenralio.shared.activity.orders;

/**
 * A panel of the order screen that follows the order's data only while the screen's
 * subscriptions run (subscribe / unsubscribe).
 */
public class OrderPanel {
    private boolean m_subscribed;

    public void subscribe() {
        m_subscribed = true;
    }

    public void unsubscribe() {
        m_subscribed = false;
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }
}
