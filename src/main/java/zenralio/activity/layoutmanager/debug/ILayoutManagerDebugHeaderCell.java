/*
 * Defines a debug header cell contract that exposes a kind and a string id; the nested enum pairs
 * each kind with a numeric id.
 */
package zenralio.activity.layoutmanager.debug;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface ILayoutManagerDebugHeaderCell {
    ItemType getItemType();
    String getId();

    enum ItemType {
        HEADER_CELL(0),;

        /**
         * Built once from values(), so getEntries hands back the same cached list on every call.
         */
        private static final EnumEntries<ItemType> ENTRIES = EnumEntriesKt.enumEntries(values());
        private final int id;

        ItemType(int id) {
            this.id = id;
        }

        public static EnumEntries<ItemType> getEntries() {
            return ENTRIES;
        }

        public final int getId() {
            return id;
        }
    }
}
