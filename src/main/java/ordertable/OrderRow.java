package ordertable;

import android.content.Context;

import java.util.Locale;

import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

import orders.OrderEntry;

import rows.EditableRow;

/** One row of the live orders table: the order it shows. */
public class OrderRow extends EditableRow {
    private final OrderEntry m_order;

    public OrderRow(OrderEntry order) {
        m_order = order;
    }

    public OrderEntry getOrder() {
        return m_order;
    }

    /** The side code of the order ('B' buy, 'S' sell); null when the order has none. */
    public Character getSide() {
        final String side = m_order != null ? m_order.getSide() : null;
        return side != null && !side.isEmpty() ? side.charAt(0) : null;
    }

    /** The colour of the order's side: the buy colour for a buy, the red of a sell otherwise. */
    public int getSideColor(Context context) {
        final Character side = getSide();
        return BaseUIUtil.getCachedColor(context, side != null && side == 'B' ? R.attr.buy_blue_background : R.attr.common_red_background);
    }

    /** The contract of the order as the table shows it: its local symbol (full description), else its symbol. */
    public String getContractDescription() {
        if (m_order == null) {
            return null;
        }
        return m_order.description() != null ? m_order.description() : m_order.getSymbol();
    }

    /** How deep the order sits under its parent: 1 for an order attached to another, else 0. */
    public int getIndentLevel() {
        return m_order != null && m_order.getParentOrderId() != null ? 1 : 0;
    }

    /** True for an order that no longer works: filled, cancelled, rejected or inactive. */
    public boolean isInactive() {
        final String status = m_order != null && m_order.getStatus() != null ? m_order.getStatus().toLowerCase(Locale.US) : "";
        return status.equals("filled") || status.equals("cancelled") || status.equals("rejected") || status.equals("inactive");
    }
}
