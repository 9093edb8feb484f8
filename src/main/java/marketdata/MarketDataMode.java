package marketdata;

/**
 * The kind of market data a request asks for: live, or the frozen (last known) or delayed data.
 */
public enum MarketDataMode {
    LIVE,
    FROZEN,
    DELAYED,
    DELAYED_FROZEN;

    /** A request names a mode only when one is given. */
    public static boolean isValid(MarketDataMode mode) {
        return mode != null;
    }

    /** The mode as a request field carries it. */
    public static String code(MarketDataMode mode) {
        return mode.name();
    }
}
