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
}
