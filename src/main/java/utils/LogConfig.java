package utils;

/**
 * Whether the app writes its (non-forced) log lines; follows the switch of {@link Logger}.
 */
public final class LogConfig {

    private static final LogConfig INSTANCE = new LogConfig();

    private LogConfig() {
    }

    public static LogConfig getInstance() {
        return INSTANCE;
    }

    public boolean isLoggingEnabled() {
        return Logger.isEnabled();
    }
}
