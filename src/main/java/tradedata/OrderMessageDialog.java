package tradedata;

/**
 * One trade (execution) of the trades list, as the trades request answers it: its id, the side
 * code of the event (buy, sell or another position event, see control.PositionEventType), the
 * traded quantity and the exchange as shown, and the external execution id of a position change.
 */
public class OrderMessageDialog {
    private final String m_tradeId;
    private final Character m_side;
    private final String m_quantity;
    private final String m_exchange;
    private final String m_extExecId;

    public OrderMessageDialog(String tradeId, Character side, String quantity, String exchange, String extExecId) {
        m_tradeId = tradeId;
        m_side = side;
        m_quantity = quantity;
        m_exchange = exchange;
        m_extExecId = extExecId;
    }

    public String getTradeId() {
        return m_tradeId;
    }

    /** The side (event type) code of the trade; null when the server sent none. */
    public Character getSide() {
        return m_side;
    }

    public String getQuantity() {
        return m_quantity;
    }

    public String getExchange() {
        return m_exchange;
    }

    public String getExtExecId() {
        return m_extExecId;
    }
}
