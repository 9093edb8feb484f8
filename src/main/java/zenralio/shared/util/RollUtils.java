package zenralio.shared.util;

import app.contracts2.SecurityType;

import control.Record;

import portfolio.PortfolioUtil;

/** Rolling a position: moving a held futures or option position to a later expiry. */
public final class RollUtils {
    private RollUtils() {
    }

    /** The record is a futures or option contract and the account holds a position in it. */
    public static boolean canRoll(Record record) {
        SecurityType type = record.secTypeObj();
        return (SecurityType.isFutures(type) || SecurityType.isOptionsOrFop(type)) && PortfolioUtil.isNotZero(record.position());
    }
}
