package zenralio.shared.app;

/**
 * Whether the app's window is in the foreground (AppSession.getWindowState).
 */
public class WindowState {
    private volatile boolean m_foreground;

    public boolean isForeground() {
        return m_foreground;
    }

    public void setForeground(boolean foreground) {
        m_foreground = foreground;
    }

    /** The auth params of the login the window's state belongs to. */
    public volatile com.connection.auth2.MobileAuthParams authParams;

    /** A new authentication starts with the params; the window's state belongs to it from now on. */
    public void resetAuth(com.connection.auth2.MobileAuthParams params) {
        authParams = params;
    }
}
