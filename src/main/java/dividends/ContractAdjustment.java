package dividends;

/**
 * One adjustment the server announces for a contract (a dividend): its kind, the exchange and the
 * declaration, record and payment dates as the server sends them.
 */
public class ContractAdjustment {

    public enum AdjustmentType {
        CASH,
        STOCK
    }

    private final AdjustmentType m_type;
    private final String m_exchange;
    private final String m_declarationDate;
    private final String m_recordDate;
    private final String m_paymentDate;

    public ContractAdjustment(AdjustmentType type, String exchange, String declarationDate, String recordDate, String paymentDate) {
        m_type = type;
        m_exchange = exchange;
        m_declarationDate = declarationDate;
        m_recordDate = recordDate;
        m_paymentDate = paymentDate;
    }

    public AdjustmentType type() {
        return m_type;
    }

    public String exchange() {
        return m_exchange;
    }

    public String declarationDate() {
        return m_declarationDate;
    }

    public String recordDate() {
        return m_recordDate;
    }

    public String paymentDate() {
        return m_paymentDate;
    }
}
