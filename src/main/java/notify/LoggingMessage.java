package notify;

/**
 * A message of the app's own log.
 */
public class LoggingMessage {

    /** How serious a logged message is. */
    public enum Severity {
        INFO
    }
}
