package common;

/**
 * A logger (the name SubscribableActivityState uses for it); every log handler is one.
 */
public interface LogWriter extends logging.Logger {
}
