package zenralio.shared.activity.orders;

import orders.OrderTypeToken;

/**
 * How the crypto order ticket asks for the size of an order: a market buy is entered as a cash
 * amount, every other order type and side as a quantity.
 */
public enum CryptoDisplayRule {
    MARKET_BUY(true),
    QUANTITY(false);

    private final boolean m_amountMode;

    CryptoDisplayRule(boolean amountMode) {
        m_amountMode = amountMode;
    }

    /** True when the size is entered as a cash amount. */
    public boolean isAmountMode() {
        return m_amountMode;
    }

    public static CryptoDisplayRule getByOrderTypeAndSide(OrderTypeToken orderType, char side) {
        return (OrderTypeToken.isMarketType(orderType) && side == 'B') ? MARKET_BUY : QUANTITY;
    }
}
