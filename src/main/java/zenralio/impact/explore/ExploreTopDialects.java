/*
 * Enum of explore lists, each pairing a short code string with an action name string, which are
 * read back through codeName and actionName.
 */
package zenralio.impact.explore;

public enum ExploreTopDialects {
    TOP_MARKET_MOVERS("M", "get_top_market_movers"),
    IPOS("I", "get_ipos"),
    TOP_ESG("E", "get_top_esg"),
    SCANNER_FILTERS_STOCKS("SEM", "get_stock_scanner_meta"),
    SCANNER_INSTRUMENTS_STOCKS("unspecified", "stock_scanner_query"),
    MOST_ACTIVE_OPTIONS("O", "get_top_us_options"),
    TOP_TRADE_VOLUME("V", "get_top_trade_volume");

    private final String m_messageSubType;

    /**
     * Returns the first constructor argument, stored as m_messageSubType; for
     * SCANNER_INSTRUMENTS_STOCKS this is the literal "unspecified".
     */
    public final String codeName() {
        return this.m_messageSubType;
    }

    private final String m_actionName;

    public final String actionName() {
        return this.m_actionName;
    }

    private ExploreTopDialects(String messageSubType, String actionName) {
        this.m_messageSubType = messageSubType;
        this.m_actionName = actionName;
    }
}
