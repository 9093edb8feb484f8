package orders;

import marketdata.IntFlags;

/** The order statuses an orders table keeps. */
public final class OrdersStatusFilter {

    /** Every status. */
    public static final IntFlags ALL = new IntFlags(OrderStatus2.UNKNOWN, OrderStatus2.INACTIVE,
            OrderStatus2.PENDING_SUBMIT, OrderStatus2.PRE_SUBMITTED, OrderStatus2.SUBMITTED, OrderStatus2.FILLED,
            OrderStatus2.PENDING_CANCEL, OrderStatus2.CANCELLED, OrderStatus2.WARN_STATE);

    private OrdersStatusFilter() {
    }

    /**
     * The statuses the user's settings show (filled and cancelled orders hidden or not); every
     * status when the user hides neither.
     */
    public static IntFlags buildSpecificFilter() {
        final LiveOrderStatusFilterFlagType type = LiveOrderStatusFilterFlagType.getBySharedPref();
        final IntFlags flags = type != null ? type.flagsHolder() : null;
        return flags != null ? flags : ALL;
    }
}
