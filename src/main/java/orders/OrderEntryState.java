/*
 * Holds the order rules a ticket works under, with the subclass carrying what differs between a
 * new order and a placed one. Creation never has a status and keeps the defaults, side, account
 * and origin it was built with, plus an allocation method and amount set later. Modification takes
 * its status from the placed order's status record and can swap in new rules for the same order. A
 * caller reads rules() again after updateRules to get the replacement.
 */
package orders;

import account.Account;
import account.AllocationMethods;

import control.EventContractData;

import zenralio.shared.activity.orders.OrderDefaults;

/**
 * The state an order ticket works in: a new order made under the rules (Creation), or a placed
 * order being changed (Modification, which carries the order's status).
 */
public abstract class OrderEntryState {

    /**
     * Not final because Modification.updateRules replaces it in place rather than making a new
     * state.
     */
    protected OrderRulesResponse m_rules;

    protected OrderEntryState(OrderRulesResponse rules) {
        m_rules = rules;
    }

    public OrderRulesResponse rules() {
        return m_rules;
    }

    public abstract boolean hasStatus();

    /** The order's status text, or null. */
    public abstract Object status();

    /** A new order. */
    public static class Creation extends OrderEntryState {
        private final OrderDefaults m_defaults;
        private final EventContractData.Side m_side;
        /**
         * Kept as given; hasStatus still returns false for a Creation whatever this flag holds.
         */
        private final boolean m_modification;
        private final Account m_account;
        private final String m_origin;
        /**
         * The allocation method and amount start null and are the only Creation fields set after
         * construction, through their setters.
         */
        private AllocationMethods m_allocationMethod;
        private Double m_allocationAmount;

        public Creation(OrderRulesResponse rules, OrderDefaults defaults, EventContractData.Side side, boolean modification,
                        Account account, String origin) {
            super(rules);
            m_defaults = defaults;
            m_side = side;
            m_modification = modification;
            m_account = account;
            m_origin = origin;
        }

        public Account account() { return m_account; }
        public EventContractData.Side side() { return m_side; }
        public boolean isModification() { return m_modification; }
        public String origin() { return m_origin; }
        public OrderDefaults defaults() { return m_defaults; }

        public AllocationMethods allocationMethod() { return m_allocationMethod; }
        public void setAllocationMethod(AllocationMethods method) { m_allocationMethod = method; }

        public Double allocationAmount() { return m_allocationAmount; }
        public void setAllocationAmount(Double amount) { m_allocationAmount = amount; }

        @Override
        public boolean hasStatus() { return false; }

        @Override
        public Object status() { return null; }
    }

    /** A placed order being changed. */
    public static class Modification extends OrderEntryState {
        private final OrderStatusRecord m_order;

        public Modification(OrderStatusRecord order, OrderRulesResponse rules) {
            super(rules);
            m_order = order;
        }

        public OrderStatusRecord order() { return m_order; }

        /** New rules for the same order. */
        public void updateRules(OrderRulesResponse rules) {
            m_rules = rules;
        }

        @Override
        public boolean hasStatus() { return m_order != null && m_order.hasStatus(); }

        /**
         * Likewise gives null when there is no record, so callers should check hasStatus first.
         */
        @Override
        public Object status() { return m_order != null ? m_order.getStatus() : null; }
    }
}
