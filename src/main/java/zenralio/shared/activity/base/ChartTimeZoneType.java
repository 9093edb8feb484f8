package zenralio.shared.activity.base;

/**
 * The time zone a chart's time axis shows: the exchange's or the device's (local).
 */
public enum ChartTimeZoneType {
    EXCHANGE,
    LOCAL;

    /** The id the user's storage keeps. */
    public String getId() {
        return name();
    }
}
