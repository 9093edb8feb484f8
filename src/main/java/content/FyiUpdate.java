package content;

/**
 * An FYI session update from the server: the session's timeout state and whether the FYI
 * notifications should be shown now.
 */
public class FyiUpdate {

    private final int m_state;
    private final boolean m_show;

    public FyiUpdate(int state, boolean show) {
        m_state = state;
        m_show = show;
    }

    public int getState() {
        return m_state;
    }

    public boolean shouldShow() {
        return m_show;
    }
}
