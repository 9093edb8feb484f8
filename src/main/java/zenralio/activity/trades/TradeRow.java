package zenralio.activity.trades;

import android.content.Context;

import app.contracts2.SecurityType;

import control.PositionEventType;

import trade.TradeInfo;

import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

import rows.EditableRow;

import tradedata.OrderMessageDialog;

/**
 * One row of the trades table: the trade it shows and the position event type of the trade's side.
 */
public class TradeRow extends EditableRow {
    private final OrderMessageDialog m_trade;
    private final TradeInfo m_info;

    public TradeRow(OrderMessageDialog trade) {
        this(trade, null);
    }

    public TradeRow(OrderMessageDialog trade, TradeInfo info) {
        m_trade = trade;
        m_info = info;
    }

    /** The trade's details; null for a row without them. */
    public TradeInfo getTradeInfo() {
        return m_info;
    }

    /** The execution id: the one of the details, else the trade's external one. */
    public String getExecId() {
        return m_info != null && m_info.getExecId() != null ? m_info.getExecId() : m_trade != null ? m_trade.getExtExecId() : null;
    }

    public String getSymbol() {
        return m_info != null ? m_info.getSymbol() : null;
    }

    /** The contract description of the trade. */
    public String getInfo() {
        return m_info != null ? m_info.getDescription() : null;
    }

    public SecurityType getSecType() {
        return SecurityType.fromCode(m_info != null ? m_info.getSecType() : null);
    }

    public boolean isLiquidation() {
        return m_info != null && m_info.isLiquidation();
    }

    /** The colour of the trade's side: blue for a buy, red for a sell. */
    public int getActionColor(Context context) {
        final Character side = m_trade != null ? m_trade.getSide() : null;
        return BaseUIUtil.getCachedColor(context, side != null && side == 'B' ? R.attr.buy_blue_background : R.attr.common_red_background);
    }

    public OrderMessageDialog getTrade() {
        return m_trade;
    }

    /** The event type of the trade's side code; null without a trade or a side. */
    public PositionEventType getEventType() {
        return (m_trade != null && m_trade.getSide() != null) ? PositionEventType.fromCode(m_trade.getSide()) : null;
    }
}
