package logic;

/** The work behind a subscription: started on subscribe, stopped on unsubscribe, dropped on release. */
public class BaseLogic {
    private boolean m_subscribed;
    private boolean m_released;

    public void subscribe() {
        if (!m_released) {
            m_subscribed = true;
        }
    }

    public void unsubscribe() {
        m_subscribed = false;
    }

    public void release() {
        unsubscribe();
        m_released = true;
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }

    public boolean isReleased() {
        return m_released;
    }
}
