package orders;

/**
 * A recurring order kept on the device: the contract it buys (conid, or conid@exchange) and
 * its amount and frequency as the order screen set them.
 */
public class RecurringOrder {

    private final String m_conId;
    private final String m_amount;
    private final String m_frequency;

    public RecurringOrder(String conId, String amount, String frequency) {
        m_conId = conId;
        m_amount = amount;
        m_frequency = frequency;
    }

    public String getConId() {
        return m_conId;
    }

    public String getAmount() {
        return m_amount;
    }

    public String getFrequency() {
        return m_frequency;
    }

    @Override
    public String toString() {
        return "RecurringOrder[" + m_conId + " " + m_amount + " " + m_frequency + "]";
    }
}
