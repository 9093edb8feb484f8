package zenralio.shared.activity.orders;

import app.contracts2.SecurityType;

/** Which security types may be ordered by an amount of money instead of a number of units. */
public final class CashQuantitySupport {
    private CashQuantitySupport() {
    }

    public static boolean isSupported(SecurityType secType) {
        return secType != null && SecurityType.isStockOrFund(secType);
    }
}
