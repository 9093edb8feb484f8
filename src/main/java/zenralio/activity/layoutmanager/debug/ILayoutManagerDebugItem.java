/*
 * Defines a debug row item contract that exposes a kind and a string id; the nested enum pairs
 * each row kind with a numeric id.
 */
package zenralio.activity.layoutmanager.debug;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface ILayoutManagerDebugItem {
    ItemType getItemType();
    String getId();

    enum ItemType {
        TEST_ROW(0),
        FULL_SCREEN_ROW(1),;

        private static final EnumEntries<ItemType> ENTRIES = EnumEntriesKt.enumEntries(values());
        private final int id;

        ItemType(int id) {
            this.id = id;
        }

        public static EnumEntries<ItemType> getEntries() {
            return ENTRIES;
        }

        /**
         * Returns the number given in the constructor, not ordinal(), though for TEST_ROW 0 and
         * FULL_SCREEN_ROW 1 the two agree.
         */
        public final int getId() { return id; }
    }
}
