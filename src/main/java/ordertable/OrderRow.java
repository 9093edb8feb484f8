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

    /** True for an order that no longer works: filled, cancelled, rejected or inactive. */
    public boolean isInactive() {
        final String status = m_order != null && m_order.getStatus() != null ? m_order.getStatus().toLowerCase(Locale.US) : "";
        return status.equals("filled") || status.equals("cancelled") || status.equals("rejected") || status.equals("inactive");
    }
}
