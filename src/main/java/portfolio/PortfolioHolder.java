package portfolio;

/** The portfolio data of one record: its partition totals, updated from the server's data. */
public class PortfolioHolder {
    private final PartitionTotals m_totals = new PartitionTotals();
    private volatile String m_raw;

    public void update(Object portfolioData) {
        m_raw = portfolioData == null ? null : String.valueOf(portfolioData);
        m_totals.update(portfolioData);
    }

    public PartitionTotals getPartitionTotals() { return m_totals; }
    public String getRaw() { return m_raw; }
}
