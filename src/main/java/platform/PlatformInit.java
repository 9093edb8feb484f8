package platform;

import app.android.AppServices;

/**
 * First platform step of the start chain: keeps the services it was given and records that the
 * platform layer is set up.
 */
public final class PlatformInit {

    private static AppServices s_services;
    private static boolean s_initialized;

    private PlatformInit() {
    }

    public static void init(AppServices services) {
        s_services = services;
        s_initialized = true;
    }

    public static boolean isInitialized() {
        return s_initialized;
    }

    public static AppServices services() {
        return s_services;
    }
}
