package app.remote;

/**
 * The user's pending portal tasks as the CQE portal reported them: the URL that shows them, their
 * count, the message and the button label. NONE stands for no pending tasks.
 */
public class PendingNotification {
    public static final PendingNotification NONE = new PendingNotification(null, 0, null, null);

    private final String m_url;
    private final int m_taskCount;
    private final String m_message;
    private final String m_buttonText;

    public PendingNotification(String url, int taskCount, String message, String buttonText) {
        m_url = url;
        m_taskCount = taskCount;
        m_message = message;
        m_buttonText = buttonText;
    }

    /** False for NONE. */
    public boolean isPresent() {
        return this != NONE;
    }

    /** The notification itself (callers test isPresent first). */
    public PendingNotification get() {
        return this;
    }

    public String getUrl() {
        return m_url;
    }

    public int getTaskCount() {
        return m_taskCount;
    }

    public String getMessage() {
        return m_message;
    }

    public String getButtonText() {
        return m_buttonText;
    }
}
