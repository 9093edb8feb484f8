package core;

import app.android.AppServices;

/**
 * Holds the application's service implementation registered at startup, so code outside the
 * service locator can reach the same instance.
 */
public final class ServiceInit {

    private static AppServices s_services;

    private ServiceInit() {
    }

    public static void register(AppServices services) {
        s_services = services;
    }

    public static AppServices services() {
        return s_services;
    }

    public static boolean isRegistered() {
        return s_services != null;
    }
}
