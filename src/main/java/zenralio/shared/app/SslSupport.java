package zenralio.shared.app;

/**
 * Whether a connection manager account has to use SSL, as last reported by the server.
 */
public final class SslSupport {
    private SslSupport() {
    }

    public enum State {
        UNKNOWN,
        REQUIRED,
        OPTIONAL,
        DISABLED;

        /** True when the account connects with SSL (required or optional). */
        public boolean isEnabled() {
            return this == REQUIRED || this == OPTIONAL;
        }

        /** The state of a stored name; an unknown or missing name gives UNKNOWN. */
        public static State fromString(String name) {
            if (name != null) {
                for (State s : values()) {
                    if (s.name().equalsIgnoreCase(name.trim())) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }
    }
}
