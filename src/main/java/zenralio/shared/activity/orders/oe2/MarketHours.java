package zenralio.shared.activity.orders.oe2;

/** When an order may fill: regular trading hours only, also outside them, or overnight. */
public enum MarketHours {
    REGULAR,
    EXTENDED,
    OVERNIGHT
}
