package zenralio.shared.orders;

/** The orders of the portfolio's orders page, sorted by: the user's pick, kept in the settings by id. */
public enum PortfolioOrdersSortType {
    MOST_RECENT,
    ALPHABETICAL_SYMBOL,
    ALPHABETICAL_SYMBOL_REVERSED,
    ORDER_STATUS,
    BUYS_SELLS,
    SELLS_BUYS;

    /** The sort type of the saved id; most recent for none or an unknown one. */
    public static PortfolioOrdersSortType fromId(String id) {
        for (PortfolioOrdersSortType type : values()) {
            if (type.name().equals(id)) {
                return type;
            }
        }
        return MOST_RECENT;
    }
}
