/*
 * Kinds of trade page counters, with the ORDERS, TRADES, ITM_OPTIONS and RECURRING constants also
 * exposed as a cached entries list.
 */
package zenralio.activity.tradelaunchpad;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TradePageCounterType {
    ORDERS, TRADES, ITM_OPTIONS, RECURRING;

    private static final EnumEntries<TradePageCounterType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TradePageCounterType> getEntries() {
        return $ENTRIES;
    }
}
