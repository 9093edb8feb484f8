package zenralio.shared.app;

/**
 * State of a secured connection as the user decided it (e.g. for a server certificate).
 */
public final class ConnectionState {

    private ConnectionState() {
    }

    public enum Status {
        UNKNOWN,
        TRUSTED,
        REJECTED
    }
}
