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

    /** The name the settings show for this time zone. */
    public String getSettingDisplayName() {
        return app.resources.AndroidResources.getString(this == EXCHANGE ? zenralio.app.R.string.EXCHANGE : zenralio.app.R.string.CHART_TIME_ZONE_LOCAL);
    }
}
