/*
 * Marks an item that can sit in a row of trade page counters. Each implementation reports its kind
 * through getColumnId, using the ids of the nested Type enum.
 */
package zenralio.activity.tradelaunchpad;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface TradePageCounterColumn {
    enum Type {
        TradePageCounter(0), Separator(1);
        private static final EnumEntries<Type> $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final int id;

        Type(int id) {
            this.id = id;
        }

        public static EnumEntries<Type> getEntries() {
            return $ENTRIES;
        }

        public final int getId() {
            return id;
        }
    }

    int getColumnId();
}
