package platform;

/**
 * What the platform tells the screens about its settings. Range is a value range a slider offers
 * (minimum, maximum and step).
 */
public class PlatformRegistry {

    private static final PlatformRegistry INSTANCE = new PlatformRegistry();

    public static PlatformRegistry instance() {
        return INSTANCE;
    }

    /**
     * Switches to paper (simulated) trading: the paper mode becomes the login screen's choice and
     * the session is logged out, to the login screen when toLogin is set (silently when silent).
     * reason is the logoff reason to report; null for the web app's request.
     */
    public void loginPaper(boolean toLogin, boolean silent, control.LogoffReason reason) {
        zenralio.shared.app.AppContext.Backend backend = zenralio.shared.app.AppContext.instance().backend;
        if (backend != null && backend.getPreferences() != null) {
            backend.getPreferences().save(true);
        }
        zenralio.shared.app.LogoutManager.logoutWithTarget(reason != null ? reason : control.LogoffReason.WEBAPP_REQUESTED, toLogin,
                silent ? control.LoginErrorReason.SILENT : control.LoginErrorReason.UNKNOWN);
    }

    /** A slider range: values from min to max in steps of step. */
    public static final class Range {
        private final float m_min;
        private final float m_max;
        private final float m_step;

        public Range(float min, float max, float step) {
            m_min = min;
            m_max = max;
            m_step = step;
        }

        public float min() {
            return m_min;
        }

        public float max() {
            return m_max;
        }

        public float step() {
            return m_step;
        }
    }
}
