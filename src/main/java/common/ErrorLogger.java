package common;

/**
 * The logger a helper reports its failures to (PrefixedLogger is one, through logging.LogHandler).
 */
public interface ErrorLogger extends logging.Logger {
}
