package zenralio.shared.activity.orders;

/**
 * The account figures the order ticket shows: buying power, available funds, and the largest
 * order the account could place when the server can tell it.
 */
public class BuyingPowerInfo {
    private String m_buyingPower;
    private String m_availableFunds;
    private boolean m_maxPreviewSupported;
    private String m_maxPreview;
    private Boolean m_fxRateReceived;

    public BuyingPowerInfo(boolean maxPreviewSupported) {
        m_maxPreviewSupported = maxPreviewSupported;
    }

    public String getBuyingPower() { return m_buyingPower; }
    public void setBuyingPower(String value) { m_buyingPower = value; }

    public String getAvailableFunds() { return m_availableFunds; }
    public void setAvailableFunds(String value) { m_availableFunds = value; }

    public boolean isMaxPreviewSupported() { return m_maxPreviewSupported; }
    public void setMaxPreviewSupported(boolean supported) { m_maxPreviewSupported = supported; }

    public String getMaxPreview() { return m_maxPreview; }
    public void setMaxPreview(String value) { m_maxPreview = value; }

    public Boolean getFxRateReceived() { return m_fxRateReceived; }
    public void setFxRateReceived(Boolean received) { m_fxRateReceived = received; }

    /** The two figures the ticket shows, first and second: buying power and available funds (record: the contract ordered). */
    public kotlin.Pair<String, String> getValues(control.Record record) {
        return new kotlin.Pair<>(m_buyingPower, m_availableFunds);
    }

    /** The figures are in another currency than the order's: they came with a currency rate. */
    public boolean hasCrossCurrency() { return Boolean.TRUE.equals(m_fxRateReceived); }
}
