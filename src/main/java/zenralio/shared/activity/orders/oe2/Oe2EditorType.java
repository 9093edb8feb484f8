package zenralio.shared.activity.orders.oe2;

/** The editors of the order ticket's parameter rows, one per value the user can edit. */
public enum Oe2EditorType {
    ACCOUNT,
    ORDER_TYPE,
    LIMIT_PRICE,
    STOP_PRICE,
    QUANTITY,
    AMOUNT,
    TIF,
    MARKET_HOURS,
    ORDER_STATUS_DETAILS
}
