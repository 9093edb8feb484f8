package zenralio.shared.app;

/** App-wide debug switches of the shared layer. */
public final class AppFlags {
    private static volatile boolean s_debugLogging;

    private AppFlags() {
    }

    public static boolean isDebugLogging() { return s_debugLogging; }

    public static void setDebugLogging(boolean enabled) { s_debugLogging = enabled; }
}
