package utils;

/**
 * Options of the running app for developers: strict mode makes screens fail fast on data they
 * would otherwise skip (set from the debug settings; off by default).
 */
public final class RuntimeOptions {

    private static final RuntimeOptions INSTANCE = new RuntimeOptions();

    private volatile boolean m_strictMode;

    private RuntimeOptions() {
    }

    public static RuntimeOptions get() {
        return INSTANCE;
    }

    public boolean isStrictMode() {
        return m_strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        m_strictMode = strictMode;
    }
}
