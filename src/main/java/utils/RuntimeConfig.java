package utils;

/**
 * Switches the app reads at run time from its start settings (system properties): dev mode lets
 * developers point web apps at a custom URL.
 */
public class RuntimeConfig {
    public static final String DEV_MODE_PROPERTY = "tws.devmode";

    private static final RuntimeConfig INSTANCE = new RuntimeConfig();

    public static RuntimeConfig instance() {
        return INSTANCE;
    }

    public boolean isDevMode() {
        return Boolean.getBoolean(DEV_MODE_PROPERTY);
    }
}
