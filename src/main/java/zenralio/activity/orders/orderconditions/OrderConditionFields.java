package zenralio.activity.orders.orderconditions;

import marketdata.ColumnIds;

/**
 * Market-data field sets that contract rows request.
 */
public final class OrderConditionFields {

    /** What any contract row needs: the contract's id, type and description. */
    public static final Integer[] requiredTemplate1 = {ColumnIds.CONID, ColumnIds.SEC_TYPE, ColumnIds.CONTRACT_DESCRIPTION};

    private OrderConditionFields() {
    }
}
