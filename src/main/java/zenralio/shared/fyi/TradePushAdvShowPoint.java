package zenralio.shared.fyi;

/** Where the trade push notifications advert may be shown. */
public enum TradePushAdvShowPoint {
    ORDER_EDIT
}
