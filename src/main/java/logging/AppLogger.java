package logging;

/**
 * The logger a screen part keeps for itself (a PrefixedLogger with its tag).
 */
public interface AppLogger extends Logger {
}
