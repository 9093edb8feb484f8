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

    /** The order's account is an allocation group. */
    public boolean isAllocationAccount() {
        return account() != null && account().isAllocation();
    }

    /** An order of an allocation group (shared out by a method) rather than of one account. */
    public boolean isAllocationOrder() {
        return allocationMethod() != null;
    }
}
