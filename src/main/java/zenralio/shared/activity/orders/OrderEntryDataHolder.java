package zenralio.shared.activity.orders;

import account.AllocationMethods;

/**
 * The state behind the classic order ticket's fields.
 */
public abstract class OrderEntryDataHolder extends BaseOrderEntryDataHolder {

    /** The texts of a yes/no entry's two values. */
    public static final String TRUE_TEXT = "Yes";
    public static final String FALSE_TEXT = "No";

    /** How the order of an allocation group is shared out, or null for an order of one account. */
    public abstract AllocationMethods allocationMethod();

    /** The allocation's values fit its method (e.g. percentages that add up). */
    public abstract boolean isAllocationValid();
}
