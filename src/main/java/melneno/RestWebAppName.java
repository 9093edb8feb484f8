package melneno;

/**
 * Names of the web apps whose links the server hands out. The link table is keyed by
 * {@link #linkKey()}.
 */
public enum RestWebAppName {
    ADS_MANAGER,
    BALANCES,
    CALENDAR,
    CARBON_OFFSETS,
    CES_and_RATING,
    CES_and_RATING2,
    CONTACT_US,
    DISCLOSURES,
    DISCOVER,
    FIN_LENS,
    FORECAST_MARKETS,
    FUNDAMENTALS,
    IMPACT_LENS,
    MARKETS,
    OPEN_LOTS,
    OPTION_ANALYSIS,
    OPTION_WIZARD,
    PERFORMANCE_DETAILS,
    POST_TRADE,
    SEARCHABLE_NEWS,
    TAX_OPTIMIZER,
    TRADING_VIEW_CHART,
    TRADE_WORLDWIDE,
    WATCHLIST_LIBRARY;

    /** Key of this app in the server's link table. */
    public String linkKey() {
        return name();
    }
}
