package utils;

/**
 * The detail level of the log: verbose adds the long per-step lines. Follows {@link Logger}.
 */
public final class LogSettings {

    private static final LogSettings INSTANCE = new LogSettings();

    private LogSettings() {
    }

    public static LogSettings instance() {
        return INSTANCE;
    }

    public boolean isVerbose() {
        return Logger.isVerbose();
    }
}
