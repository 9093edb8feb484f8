package orders;

/**
 * What a message about an order or position event shows (app.format.ValueFormatter formats it): its
 * event's code (a PositionEventType code), the short and long texts, the transaction's text, the date
 * text (UTC) and up to three values.
 */
public class OrderMessageDialog {
    private final Character m_eventCode;
    private final String m_shortText;
    private final String m_longText;
    private final String m_transactionText;
    private final String m_dateText;
    private final Double m_primaryValue;
    private final Double m_secondaryValue;
    private final Double m_tertiaryValue;

    public OrderMessageDialog(Character eventCode, String shortText, String longText, String transactionText,
                              String dateText, Double primaryValue, Double secondaryValue, Double tertiaryValue) {
        m_eventCode = eventCode;
        m_shortText = shortText;
        m_longText = longText;
        m_transactionText = transactionText;
        m_dateText = dateText;
        m_primaryValue = primaryValue;
        m_secondaryValue = secondaryValue;
        m_tertiaryValue = tertiaryValue;
    }

    public Character getEventCode() { return m_eventCode; }
    public String getShortText() { return m_shortText; }
    public String getLongText() { return m_longText; }
    public String getTransactionText() { return m_transactionText; }
    public String getDateText() { return m_dateText; }
    public Double getPrimaryValue() { return m_primaryValue; }
    public Double getSecondaryValue() { return m_secondaryValue; }
    public Double getTertiaryValue() { return m_tertiaryValue; }
}
