package portfolio;

import app.brarovia.FieldTags;

/**
 * The totals of one portfolio partition (or of a position's share in it): position, values and
 * profit and loss, as text from the server.
 */
public class PartitionTotals {
    private String m_id;
    private String m_name;
    private String m_flag;
    private String m_position;
    private String m_marketValue;
    private String m_avgPrice;
    private String m_costBasis;
    private String m_dailyPnl;
    private String m_unrealizedPnl;
    private String m_realizedPnl;
    private String m_pnlPercent;
    private String m_label;
    private boolean m_excluded;

    public PartitionTotals() {
    }

    public PartitionTotals(String id, String name) {
        m_id = id;
        m_name = name;
    }

    /** A copy of another partition's totals. */
    public PartitionTotals(PartitionTotals other) {
        m_id = other.m_id;
        m_name = other.m_name;
        m_flag = other.m_flag;
        m_position = other.m_position;
        m_marketValue = other.m_marketValue;
        m_avgPrice = other.m_avgPrice;
        m_costBasis = other.m_costBasis;
        m_dailyPnl = other.m_dailyPnl;
        m_unrealizedPnl = other.m_unrealizedPnl;
        m_realizedPnl = other.m_realizedPnl;
        m_pnlPercent = other.m_pnlPercent;
        m_label = other.m_label;
        m_excluded = other.m_excluded;
    }

    /** Takes the fields present in an update; absent fields keep their value. */
    public void update(Object data) {
        m_id = pick(FieldTags.PORTFOLIO_ID.getString(data), m_id);
        m_name = pick(FieldTags.NAME.getString(data), m_name);
        m_flag = pick(FieldTags.FLAG.getString(data), m_flag);
        m_position = pick(FieldTags.QUANTITY.getString(data), m_position);
        m_label = pick(FieldTags.LABEL.getString(data), m_label);
        m_marketValue = pick(PortfolioPosition.MARKET_VALUE.getString(data), m_marketValue);
        m_avgPrice = pick(PortfolioPosition.AVG_COST.getString(data), m_avgPrice);
        m_costBasis = pick(PortfolioPosition.COST_BASIS.getString(data), m_costBasis);
        m_dailyPnl = pick(PortfolioPosition.DAILY_PNL.getString(data), m_dailyPnl);
        m_unrealizedPnl = pick(PortfolioPosition.UNREALIZED_PNL.getString(data), m_unrealizedPnl);
        m_realizedPnl = pick(PortfolioPosition.REALIZED_PNL.getString(data), m_realizedPnl);
        m_pnlPercent = pick(PortfolioPosition.PNL_PERCENT.getString(data), m_pnlPercent);
    }

    private static String pick(String v, String old) {
        return v != null ? v : old;
    }

    public String id() { return m_id; }
    public String name() { return m_name; }
    public String getName() { return m_name; }
    public String getPortfolioName() { return m_name; }
    public String getPortfolioFlag() { return m_flag; }
    public String position() { return m_position; }
    public String formattedPosition() { return m_position; }
    public String marketValue() { return m_marketValue; }
    public String avgPrice() { return m_avgPrice; }
    public String costBasis() { return m_costBasis; }
    public String dailyPnl() { return m_dailyPnl; }
    public String unrealizedPnl() { return m_unrealizedPnl; }
    public String realizedPnl() { return m_realizedPnl; }
    public String pnlPercent() { return m_pnlPercent; }
    /** The daily P&L (the launchpad's figure). */
    public String getPnl() { return m_dailyPnl; }
    /** The daily P&L in percent of the value at the day's start (market value less the daily P&L), beside getPnl(). */
    public String getPnlPercent() {
        if (m_dailyPnl == null || m_marketValue == null) {
            return null;
        }
        final double daily = Double.parseDouble(m_dailyPnl);
        final double start = Double.parseDouble(m_marketValue) - daily;
        return start == 0 ? null : String.format(java.util.Locale.US, "%.2f", daily / Math.abs(start) * 100);
    }
    public String getLabel() { return m_label; }
    /** The line shown under the partition's name: its label, else its position. */
    public String getDetailText() { return m_label != null ? m_label : m_position; }
    public String getValue() { return m_marketValue; }
    public boolean isExcluded() { return m_excluded; }
    /** The partition holds a position in the contract. */
    public boolean hasPosition() { return PortfolioUtil.isNotZero(m_position); }
    /** The partition takes part (is not excluded). */
    public boolean isActive() { return !m_excluded; }
    /** The allocation (partition) code the server knows the partition by. */
    public String allocationCode() { return m_id; }
    /** The partition's own colour (the divider of its summary row), the same for the same partition. */
    public int getColor() { return 0xFF000000 | (m_id != null ? m_id.hashCode() & 0xFFFFFF : 0x808080); }
    /** The value shown when the user picked the alternative value: the unrealized P&L. */
    public String getAlternativeValue() { return m_unrealizedPnl; }
    /** The summary row's second column: the daily P&L. */
    public String getSecondaryValue() { return m_dailyPnl; }
    /** The summary row's third column: the position. */
    public String getTertiaryValue() { return m_position; }

    public void setValues(String position, String marketValue, String avgPrice, String costBasis,
                          String dailyPnl, String unrealizedPnl, String realizedPnl, String pnlPercent) {
        m_position = position;
        m_marketValue = marketValue;
        m_avgPrice = avgPrice;
        m_costBasis = costBasis;
        m_dailyPnl = dailyPnl;
        m_unrealizedPnl = unrealizedPnl;
        m_realizedPnl = realizedPnl;
        m_pnlPercent = pnlPercent;
    }
}
