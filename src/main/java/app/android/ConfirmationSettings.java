package app.android;

/**
 * Whether the app asks the user to confirm an order before it is sent.
 */
public final class ConfirmationSettings {
    private static final ConfirmationSettings INSTANCE = new ConfirmationSettings();

    private volatile boolean m_showConfirmation = true;

    private ConfirmationSettings() {
    }

    public static ConfirmationSettings instance() {
        return INSTANCE;
    }

    public boolean showConfirmation() {
        return m_showConfirmation;
    }

    public void setShowConfirmation(boolean show) {
        m_showConfirmation = show;
    }
}
