package ordersection;

import liveorders.LiveOrdersTable;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * The orders section of the contract details screen: it keeps the table of the contract's live
 * orders, which the chart section draws as trader lines.
 */
public class OrdersSectionSubscription extends BaseSubscription {
    private final LiveOrdersTable m_ordersTable;

    public OrdersSectionSubscription(SubscriptionKey key, LiveOrdersTable ordersTable) {
        super(key);
        m_ordersTable = ordersTable;
    }

    public LiveOrdersTable ordersTable() {
        return m_ordersTable;
    }
}
