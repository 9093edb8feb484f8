package zenralio.activity.orders;

/** The orders a ticket can attach to its order (a bracket): take the profit, or stop the loss. */
public enum AttachedOrderType {
    PROFIT_TAKER,
    STOP_LOSS
}
