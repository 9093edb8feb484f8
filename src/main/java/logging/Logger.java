package logging;

/**
 * A logger instance: a named sink for log lines (PrefixedLogger, the LogManager loggers). The
 * static facade is utils.Logger.
 */
public interface Logger {
    void debug(String text);

    void log(String text);

    void log(String text, boolean important);

    void err(String text);

    void err(String message, Throwable e);

    void err(Exception e);

    void warning(String text);

    /** True when every line should be logged, not only the important ones. */
    boolean logAll();

    boolean extLogEnabled();

    String getErrorDetails(Throwable e);
}
