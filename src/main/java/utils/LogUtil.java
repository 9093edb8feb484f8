package utils;

/**
 * Short forms of {@link Logger} calls.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void logError(String message) {
        Logger.err(message);
    }
}
