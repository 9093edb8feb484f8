package zenralio.shared.activity.orders;

import account.AllocationMethods;

/**
 * The state behind the classic order ticket's fields.
 */
public abstract class OrderEntryDataHolder extends BaseOrderEntryDataHolder implements OrderSideAware {

    /** The texts of a yes/no entry's two values. */
    public static final String TRUE_TEXT = "Yes";
    public static final String FALSE_TEXT = "No";

    /** How the order of an allocation group is shared out, or null for an order of one account. */
    public abstract AllocationMethods allocationMethod();

    /** The allocation's values fit its method (e.g. percentages that add up). */
    public abstract boolean isAllocationValid();

    /** The ticket screen the fields live on. */
    public abstract OrderEntryActivity getHost();

    /** Whether the order's type takes a price the user may change. */
    public abstract boolean isPriceEditable();

    /** The cost report settings of the order's account, or null. */
    public abstract orders.CostReportInfo getCostReportInfo();

    /** The ticket's layout: the basic one or one with more settings. */
    public enum Mode {
        BASIC,
        ADVANCED;

        public boolean basic() {
            return this == BASIC;
        }
    }

    /** The layout the ticket shows. */
    public abstract Mode getMode();

    /** The highest value the ticket's number entries take, or null for no limit. */
    public abstract Double getMaxLimit();

    /** Fills the ticket's quantity (a tap on the position amount). */
    public abstract void setQuantity(double quantity);

    /** A placed order's entries can't be changed. */
    public boolean isReadOnly() {
        return isPlaced();
    }

    /** Whether the order has been placed (the ticket shows a placed order). */
    public boolean isPlaced() {
        return placedOrder() != null;
    }

    /** The time in force can be chosen: not on a placed order. */
    public boolean isTifEnabled() {
        return !isReadOnly();
    }

    /** The order the time in force is checked against: its type and parameters. */
    public orders.Order getOrderParameters() {
        return getOrder();
    }

    /** The time in force suits the order: it names no order types, or the order's type is among them. */
    public boolean isTifValidForOrder(orders.Order order, orders.OrderForm tif) {
        if (orders.OrderForm.isEmpty(tif) || orders.Order.isEmpty(order) || tif.orderTypes().isEmpty()) {
            return true;
        }
        return tif.orderTypes().contains(order.orderType());
    }

    /** The time in force may be picked for the order: it suits it and the rules offer it (all do while no rules came). */
    public boolean isTifSelectableForOrder(orders.Order order, orders.OrderForm tif) {
        orders.OrderRulesResponse rules = orderRulesResponse();
        java.util.List tifs = rules != null ? rules.getTifs() : null;
        return isTifValidForOrder(order, tif) && (tifs == null || tifs.isEmpty() || tifs.contains(tif));
    }

    /** The ticket's layout as a number: 0 basic, 1 advanced (where a time in force's options can be changed). */
    public int getEntryMode() {
        return getMode() != null ? getMode().ordinal() : 0;
    }

    /** The order leads its one-cancels-another group: no other order is staged in a group yet. */
    public boolean isOcaPrimary() {
        OneCancelsAnotherController oca = ocaController();
        return oca == null || !oca.hasStagedOrders();
    }

    /** The order belongs to a one-cancels-another group being built (orders are staged in it). */
    public boolean isOneCancelsAnother() {
        OneCancelsAnotherController oca = ocaController();
        return oca != null && oca.hasStagedOrders();
    }

    /**
     * The time in force moved into or out of an overnight one (overnight: the new one is): the order now trades in
     * the overnight session or no longer does, so every field shows its value again.
     */
    public void onOvernightTifChanged(boolean overnight, orders.OrderForm oldTif) {
        utils.Logger.log("OrderEntryDataHolder.onOvernightTifChanged overnight=" + overnight + " old=" + oldTif);
        refresh();
    }

    /** The order's account is an allocation group. */
    public boolean isAllocationAccount() {
        return account() != null && account().isAllocation();
    }

    /** An order of an allocation group (shared out by a method) rather than of one account. */
    public boolean isAllocationOrder() {
        return allocationMethod() != null;
    }
}
