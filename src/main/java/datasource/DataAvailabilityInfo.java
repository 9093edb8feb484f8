package datasource;

/**
 * The market-data availability a user is asked about for one contract: the market (value) and
 * the contract code (secondary value).
 */
public class DataAvailabilityInfo {

    private final String m_value;
    private final String m_secondaryValue;

    public DataAvailabilityInfo(String value, String secondaryValue) {
        m_value = value;
        m_secondaryValue = secondaryValue;
    }

    public String getValue() { return m_value; }

    public String getSecondaryValue() { return m_secondaryValue; }

    @Override
    public String toString() {
        return m_value + ":" + m_secondaryValue;
    }
}
