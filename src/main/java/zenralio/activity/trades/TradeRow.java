package zenralio.activity.trades;

import control.PositionEventType;

import rows.EditableRow;

import tradedata.OrderMessageDialog;

/**
 * One row of the trades table: the trade it shows and the position event type of the trade's side.
 */
public class TradeRow extends EditableRow {
    private final OrderMessageDialog m_trade;

    public TradeRow(OrderMessageDialog trade) {
        m_trade = trade;
    }

    public OrderMessageDialog getTrade() {
        return m_trade;
    }

    /** The event type of the trade's side code; null without a trade or a side. */
    public PositionEventType getEventType() {
        return (m_trade != null && m_trade.getSide() != null) ? PositionEventType.fromCode(m_trade.getSide()) : null;
    }
}
