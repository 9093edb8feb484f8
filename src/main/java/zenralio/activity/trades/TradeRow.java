package zenralio.activity.trades;

import android.content.Context;

import app.contracts2.SecurityType;

import control.PositionEventType;

import trade.TradeInfo;

import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

import clarification.ClarificationCache;
import crypto.ContractClarificationOrigin;
import zenralio.shared.ui.table.NotificationColumn;
import zenralio.shared.ui.table.TableRow;

import tradedata.OrderMessageDialog;

/**
 * One row of the trades table: the trade it shows and the position event type of the trade's side.
 */
public class TradeRow extends TableRow {
    private final OrderMessageDialog m_trade;
    private final TradeInfo m_info;

    /** The row of a trade that carries its own details. */
    public TradeRow(OrderMessageDialog trade) {
        this(trade, trade);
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

    /** @return true for a row that is no trade and cannot be tapped. */
    public boolean isDisabled() {
        return false;
    }

    /** A row of the list that is no trade; such rows come after the trades, by sort index. */
    public abstract static class SpecialRow extends TradeRow {
        protected SpecialRow() {
            super(null, null);
        }

        public abstract int getSortIndex();

        @Override
        public boolean isDisabled() {
            return true;
        }
    }

    /** The row shown instead of trades when there are none. */
    public static class EmptyStateRow extends SpecialRow {
        private final CharSequence m_emptyState;

        public EmptyStateRow(CharSequence emptyState) {
            m_emptyState = emptyState;
        }

        @Override
        public String getSymbol() {
            return m_emptyState != null ? m_emptyState.toString() : null;
        }

        @Override
        public int getSortIndex() {
            return 0;
        }
    }

    /** The row of the position clarification of a trade, until the user closes it. */
    public static class NotificationRow extends SpecialRow implements NotificationColumn.Notification {
        /** Told when the notification is closed (true). */
        public interface ToggleListener {
            void onToggled(boolean closed);
        }

        private final String m_tradeId;
        private final ToggleListener m_listener;

        public NotificationRow(String tradeId, ToggleListener listener) {
            m_tradeId = tradeId;
            m_listener = listener;
        }

        @Override
        public int getSortIndex() {
            return 1;
        }

        @Override
        public String notificationText() {
            return ClarificationCache.getInstance().clarificationText(m_tradeId, ContractClarificationOrigin.POSITION_LIST);
        }

        @Override
        public void onClosed() {
            ClarificationCache.getInstance().markClarified(m_tradeId, ContractClarificationOrigin.POSITION_LIST,
                    PositionEventType.UNKNOWN, null);
            m_listener.onToggled(true);
        }
    }
}
