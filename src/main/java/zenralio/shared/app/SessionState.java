package zenralio.shared.app;

/**
 * State of the user's session: whether it is online (connected and logged in), ready for the
 * screens (login finished, first data arrived), and whether the user logged in through a partner.
 */
public class SessionState {
    public static final SessionState INSTANCE = new SessionState();

    private volatile boolean m_online;
    private volatile boolean m_ready;
    private volatile boolean m_partner;

    public boolean isOnline() {
        return m_online;
    }

    public void setOnline(boolean online) {
        m_online = online;
        if (!online) {
            m_ready = false;
        }
    }

    /** True once the login finished and screens may show server-driven content. */
    public boolean isReady() {
        return m_ready;
    }

    public void setReady(boolean ready) {
        m_ready = ready;
    }

    public boolean isPartner() {
        return m_partner;
    }

    public void setPartner(boolean partner) {
        m_partner = partner;
    }
}
