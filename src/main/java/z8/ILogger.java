package z8;

/**
 * A named logger instance (PrefixedLogger is one).
 */
public interface ILogger extends logging.Logger {
}
