package tradedata;

import java.util.List;

import org.json.JSONObject;

import app.contracts2.ConidEx;

import control.AppConfig;

import messages.ApiError;

import orders.OrderEntry;

import ordertable.LiveOrdersTable;

import trade.TradeInfo;

/**
 * One trade (execution) of the trades list, as the trades request answers it: its id, the side
 * code of the event (buy, sell or another position event, see control.PositionEventType), the
 * traded quantity and the exchange as shown, and the external execution id of a position change.
 * A trade's details (the answer to AppConfig.requestTradeDetails) also carry the contract, price,
 * time and the order that made the trade.
 */
public class OrderMessageDialog extends TradeInfo {
    private final String m_tradeId;
    private final Character m_side;
    private final String m_quantity;
    private final String m_exchange;
    private final String m_extExecId;
    private final Long m_orderId;
    private final String m_conidEx;

    public OrderMessageDialog(String tradeId, Character side, String quantity, String exchange, String extExecId) {
        super(extExecId, null, null, null, null, side != null ? String.valueOf(side) : null, quantity, null, null, false);
        m_tradeId = tradeId;
        m_side = side;
        m_quantity = quantity;
        m_exchange = exchange;
        m_extExecId = extExecId;
        m_orderId = null;
        m_conidEx = null;
    }

    /** The details of a trade: the execution of the order as the trades feed reports it. */
    public OrderMessageDialog(OrderEntry e) {
        super(e.getExecId(), e.getSymbol(), e.localSymbol(), e.secTypeCode(), null, e.getSide(), e.getFilled(),
                e.getFillPrice(), e.getExecTime(), false);
        m_tradeId = e.getOrderId();
        m_side = e.side();
        m_quantity = e.getFilled();
        m_conidEx = e.getConidEx();
        m_exchange = m_conidEx != null ? new ConidEx(m_conidEx).getExchange() : null;
        m_extExecId = e.getExecId();
        Long orderId = null;
        try {
            orderId = e.getOrderId() != null ? Long.valueOf(e.getOrderId()) : null;
        } catch (NumberFormatException ignored) {
        }
        m_orderId = orderId;
    }

    /** The server's answer to a trade details request, handed to the callback as a trade. */
    public static AppConfig.MessageHandler detailsHandler(final TradeDetailsCallback callback) {
        return new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                List<OrderEntry> trades = LiveOrdersTable.parse(reply.getPayload());
                if (trades.isEmpty()) {
                    callback.onFailure("no such trade");
                } else {
                    callback.onTradeDetails(new OrderMessageDialog(trades.get(0)));
                }
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure(reason);
            }
        };
    }

    /** The code of the trade's event type (its side: 'B' buy, 'S' sell, ...); ' ' without a side. */
    public char getEventTypeCode() {
        return m_side != null ? m_side : ' ';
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

    /** The id of the order that made the trade; null when unknown. */
    public Long getOrderId() {
        return m_orderId;
    }

    public String getConidEx() {
        return m_conidEx;
    }

    public String getDisplayName() {
        return getSymbol();
    }

    /** What the liquidation explanation service is told of the trade besides its ids: nothing more. */
    public JSONObject getCqeContext() {
        return null;
    }
}
