package token;

/** Settings of the session-token (ST) slot of the persistent store. */
public final class StTokenConfig {
    /** Prefix of the slot's log lines, like the other slots' "TST: ", "PST: " and "SST: ". */
    public static final String LOG_PREFIX = "ST: ";

    private StTokenConfig() {
    }
}
