package zenralio.shared.ui.table;

/** The column configuration of a table: the name its column settings are kept under. */
public class TableConfigs {
    private final String m_name;

    public TableConfigs(String name) {
        m_name = name;
    }

    /** The configuration of the portfolio's orders table. */
    public static TableConfigs portfolioOrdersConfig() {
        return new TableConfigs("portfolio_orders");
    }
}
