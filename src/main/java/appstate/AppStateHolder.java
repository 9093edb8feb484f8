package appstate;

/**
 * State of the app that screens show: whether it is active (in the foreground), connected to the
 * server, and how many push messages arrived.
 */
public final class AppStateHolder {
    private static final AppStateHolder INSTANCE = new AppStateHolder();

    private volatile boolean m_active;
    private volatile boolean m_connected;
    private volatile int m_pushMessageCount;

    private AppStateHolder() {
    }

    public static AppStateHolder getInstance() {
        return INSTANCE;
    }

    public static AppStateHolder instance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    public boolean isConnected() {
        return m_connected;
    }

    public void setConnected(boolean connected) {
        m_connected = connected;
    }

    public int pushMessageCount() {
        return m_pushMessageCount;
    }

    public void setPushMessageCount(int count) {
        m_pushMessageCount = count;
    }
}
