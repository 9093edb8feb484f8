package zenralio.shared.app;

import utils.StartupTrace;

/**
 * Start of the platform part of the start chain: begins the startup time trace.
 */
public final class PlatformStartup {

    private static boolean s_initialized;

    private PlatformStartup() {
    }

    public static void init() {
        StartupTrace.start();
        s_initialized = true;
    }

    public static boolean isInitialized() {
        return s_initialized;
    }
}
